/*
 * Holds one series entry together with its content kind, a current key, the details dialog and the
 * episode list. It gives these five values value equality, hashing and a text form. Every field is
 * final and is set only in the constructor.
 */
package app.lordalix.ui;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;
import app.audio.ResultFormatter;

public final class EpisodeContext {
    public final String key;
    public final ChannelEntry series;
    public final List episodes;
    public final String kind;
    public final VodDetailsDialog dialog;

    /**
     * series, kind, currentKey and dialog are checked for null before any field is assigned, and
     * episodes is stored as passed. A failed check on currentKey reports the name key.
     */
    public EpisodeContext(ChannelEntry series, String kind, String currentKey, VodDetailsDialog dialog, List episodes) {
        Intrinsics.checkNotNullParameter(series, "series");
        Intrinsics.checkNotNullParameter(kind, "kind");
        Intrinsics.checkNotNullParameter(currentKey, "key");
        Intrinsics.checkNotNullParameter(dialog, "dialog");
        this.series = series;
        this.kind = kind;
        this.key = currentKey;
        this.dialog = dialog;
        this.episodes = episodes;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof EpisodeContext)) {
            return false;
        }
        EpisodeContext episodeContext = (EpisodeContext) obj;
        if (!Intrinsics.areEqual(series, episodeContext.series)) {
            return false;
        }
        if (!Intrinsics.areEqual(kind, episodeContext.kind)) {
            return false;
        }
        if (!Intrinsics.areEqual(key, episodeContext.key)) {
            return false;
        }
        if (!Intrinsics.areEqual(dialog, episodeContext.dialog)) {
            return false;
        }
        if (!Intrinsics.areEqual(episodes, episodeContext.episodes)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Folds the fields in the same order as equals. series.hashCode() * 31 is combined with
        // kind and then key through ResultFormatter.combineHash, dialog's hash is added, the sum
        // is multiplied by 31, and episodes' hash is added last.
        return episodes.hashCode() + ((dialog.hashCode() + ResultFormatter.combineHash(ResultFormatter.combineHash(series.hashCode() * 31, 31, kind), 31, key)) * 31);
    }

    @Override
    public final String toString() {
        return "EpisodeContext(series=" + series + ", kind=" + kind + ", key=" + key + ", dialog=" + dialog + ", episodes=" + episodes + ")";
    }
}
