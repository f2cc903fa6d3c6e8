/*
 * Immutable value holder for an episode's duration, date and provider subtitle list, with
 * field-based equality, hashing and a debug string.
 */
package app.lordalix.ui;

import app.audio.ResultFormatter;
import java.util.List;

import kotlin.jvm.internal.Intrinsics;
public final class EpisodeMeta {
    public final String duration;
    public final String date;
    public final List providerSubtitles;

    /**
     * duration and providerSubtitles are null-checked and throw on null; date is not checked and
     * may be null.
     */
    public EpisodeMeta(String duration, String date, List providerSubtitles) {
        Intrinsics.checkNotNullParameter(duration, "duration");
        Intrinsics.checkNotNullParameter(providerSubtitles, "providerSubtitles");
        this.duration = duration;
        this.date = date;
        this.providerSubtitles = providerSubtitles;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof EpisodeMeta)) {
            return false;
        }
        EpisodeMeta episodeMeta = (EpisodeMeta) other;
        // Equal only when all three fields are equal; areEqual handles a null date on either side.
        if (!Intrinsics.areEqual(this.duration, episodeMeta.duration) || !Intrinsics.areEqual(this.date, episodeMeta.date) || !Intrinsics.areEqual(this.providerSubtitles, episodeMeta.providerSubtitles)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // The duration hash times 31 is combined with date through ResultFormatter.combineHash,
        // and the list's own hash is then added.
        int hash = ResultFormatter.combineHash(this.duration.hashCode() * 31, 31, this.date);
        List list = this.providerSubtitles;
        return list.hashCode() + hash;
    }

    @Override
    public final String toString() {
        return "EpisodeMeta(duration=" + this.duration + ", date=" + this.date + ", providerSubtitles=" + this.providerSubtitles + ")";
    }
}
