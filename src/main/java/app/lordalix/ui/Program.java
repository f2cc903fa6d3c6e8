/*
 * Holds a programme's title and description with start and end times stored as longs, and gives
 * all four fields value equality, hashing and a text form.
 */
package app.lordalix.ui;

import app.audio.ResultFormatter;
import kotlin.jvm.internal.Intrinsics;

public final class Program {
    public final String title;
    public final String description;
    public final long startEpochSeconds;
    public final long endEpochSeconds;

    /**
     * Title and description must be non-null. The two times are stored unchecked, so nothing here
     * requires the end to come after the start.
     */
    public Program(String title, String description, long startEpochSeconds, long endEpochSeconds) {
        Intrinsics.checkNotNullParameter(title, "title");
        Intrinsics.checkNotNullParameter(description, "description");
        this.title = title;
        this.description = description;
        this.startEpochSeconds = startEpochSeconds;
        this.endEpochSeconds = endEpochSeconds;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof Program)) {
            return false;
        }
        Program program = (Program) other;
        if (!Intrinsics.areEqual(title, program.title)) {
            return false;
        }
        if (!Intrinsics.areEqual(description, program.description)) {
            return false;
        }
        if (startEpochSeconds != program.startEpochSeconds) {
            return false;
        }
        return endEpochSeconds == program.endEpochSeconds;
    }

    @Override
    public final int hashCode() {
        // Follows the same field order: title.hashCode() * 31 is combined with description by
        // ResultFormatter.combineHash, start's Long.hashCode is added and the sum multiplied by
        // 31, then end's hash is added.
        return Long.hashCode(endEpochSeconds) + ((Long.hashCode(startEpochSeconds) + ResultFormatter.combineHash(title.hashCode() * 31, 31, description)) * 31);
    }

    @Override
    public final String toString() {
        return "Program(title=" + title + ", description=" + description + ", startEpochSeconds=" + startEpochSeconds + ", endEpochSeconds=" + endEpochSeconds + ")";
    }
}
