/*
 * Turns a click in a track dialog into a MainActivity.applyTrack call, passing the track group and
 * index from the matching pair in tracks.
 */
package app.lordalix.ui;

import android.content.DialogInterface;

import app.lordalix.MainActivity;

import java.util.ArrayList;
import androidx.media3.common.Tracks;
import kotlin.Pair;
import kotlin.collections.CollectionsKt;

public final class TrackChoiceListener implements DialogInterface.OnClickListener {
    public final int trackIndex;
    public final ArrayList tracks;
    public final MainActivity activity;

    public TrackChoiceListener(int trackIndex, ArrayList tracks, MainActivity activity) {
        this.trackIndex = trackIndex;
        this.tracks = tracks;
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        int type = this.trackIndex;
        boolean offChosen = type == 3 && which == 1;
        // Type 3 shows two fixed items before the tracks, with item 1 meaning off; other types
        // show one. Example: type 3 with which 4 reads tracks[2]. A click on a fixed item finds no
        // pair and passes a null group with position 0.
        int leadingItems = type == 3 ? 2 : 1;
        Pair pair = (Pair) CollectionsKt.getOrNull(this.tracks, which - leadingItems);
        Tracks.Group trackGroup = pair != null ? (Tracks.Group) pair.getFirst() : null;
        int position = 0;
        if (pair != null) {
            position = ((Number) pair.getSecond()).intValue();
        }
        this.activity.applyTrack(type, trackGroup, position, offChosen);
    }
}
