/*
 * Defers a track selection until invoke runs, then calls MainActivity.applyTrack with the stored
 * group and position. Kind 0 passes 1 as the second argument and any other kind passes 3; the
 * final 8 is the same for every kind.
 */
package app.lordalix.ui;

import app.lordalix.MainActivity;

import androidx.media3.common.Tracks;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class ScheduleTask implements Function0 {
    public final int kind;
    public final MainActivity activity;
    public final Tracks.Group target;
    public final int position;

    /**
     * Argument order differs from the fields: position comes third and kind comes last.
     */
    public ScheduleTask(MainActivity mainActivity, Tracks.Group trackGroup, int n, int n2) {
        this.kind = n2;
        this.activity = mainActivity;
        this.target = trackGroup;
        this.position = n;
    }

    @Override
    public final Object invoke() {
        if (this.kind != 0) {
            MainActivity.applyTrack(this.activity, 3, this.target, this.position, 8);
            return Unit.INSTANCE;
        }
        MainActivity.applyTrack(this.activity, 1, this.target, this.position, 8);
        return Unit.INSTANCE;
    }
}
