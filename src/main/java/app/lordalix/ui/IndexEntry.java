package app.lordalix.ui;

import app.audio.ResultFormatter;
import kotlin.jvm.internal.Intrinsics;

/**
 * One programme of an XMLTV guide: title, description, and start and stop times. Built by the
 * XMLTV parser and read back from the guide cache. A negative stop means the guide gave no end
 * time; readers then use the next programme's start. equals, hashCode and toString use the four
 * constructor values.
 */
public final class IndexEntry {
    public final String title;
    public final String description;
    public final long start;
    public final long stop;
    /** The same value as stop (the guide's reading of it). */
    public final long end;

    public IndexEntry(String title, String description, long start, long stop) {
        Intrinsics.checkNotNullParameter(title, "title");
        Intrinsics.checkNotNullParameter(description, "description");
        this.title = title;
        this.description = description;
        this.start = start;
        this.stop = stop;
        this.end = stop;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof IndexEntry)) {
            return false;
        }
        IndexEntry entry = (IndexEntry) other;
        return Intrinsics.areEqual(this.title, entry.title)
                && Intrinsics.areEqual(this.description, entry.description)
                && this.start == entry.start
                && this.stop == entry.stop;
    }

    @Override
    public final int hashCode() {
        return Long.hashCode(this.stop) + ((Long.hashCode(this.start) + ResultFormatter.combineHash(this.title.hashCode() * 31, 31, this.description)) * 31);
    }

    @Override
    public final String toString() {
        return "IndexEntry(title=" + this.title + ", description=" + this.description + ", start=" + this.start + ", stop=" + this.stop + ")";
    }
}
