package app.lordalix.ui;

import androidx.media3.common.C;
import androidx.media3.common.TrackSelectionOverride;
import androidx.media3.common.TrackSelectionParameters;
import androidx.media3.common.Tracks;
import androidx.media3.exoplayer.ExoPlayer;

import app.lordalix.MainActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Selects one track of the player (kind 1: a text track): enables subtitles and overrides the
 * text selection with track trackIndex of the group. Run when its row of the subtitle list is
 * chosen.
 */
public final class TrackSelectAction implements Function0<Unit> {
    public final int kind;
    public final MainActivity activity;
    public final Tracks.Group group;
    public final int trackIndex;

    public TrackSelectAction(MainActivity activity, Tracks.Group group, int trackIndex, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.group = group;
        this.trackIndex = trackIndex;
    }

    @Override
    public final Unit invoke() {
        ExoPlayer player = this.activity.player;
        if (player == null) {
            return Unit.INSTANCE;
        }
        TrackSelectionParameters params = player.getTrackSelectionParameters();
        player.setTrackSelectionParameters(params.buildUpon()
                .setTrackTypeDisabled(C.TRACK_TYPE_TEXT, false)
                .setOverrideForType(new TrackSelectionOverride(this.group.getMediaTrackGroup(), this.trackIndex))
                .build());
        return Unit.INSTANCE;
    }
}
