/*
 * Mutable per-entry holder wrapping a non-null ChannelEntry, starting with both flags false and
 * both float bounds null until callers set them.
 */
package app.lordalix.ui;

import kotlin.jvm.internal.Intrinsics;

public final class PlaybackEntryState {
    public final ChannelEntry entry;
    public boolean pending;
    public boolean checked;
    public Float lowerBound;
    public Float upperBound;

    public PlaybackEntryState(ChannelEntry entry) {
        Intrinsics.checkNotNullParameter(entry, "entry");
        this.entry = entry;
        this.lowerBound = null;
        this.upperBound = null;
        this.checked = false;
        this.pending = false;
    }
}
