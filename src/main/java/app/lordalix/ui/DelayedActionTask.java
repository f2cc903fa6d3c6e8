/*
 * Runnable with two jobs chosen by kind. Kind 0 auto-scrolls a category list every 32 ms while a
 * touch rests near its edge, and any other kind finishes a delayed tune on the activity.
 */
package app.lordalix.ui;

import android.os.SystemClock;

import app.lordalix.MainActivity;
import kotlin.jvm.internal.Intrinsics;

public final class DelayedActionTask implements Runnable {
    public final int kind;
    public final Object target;
    public final Object argument;

    public DelayedActionTask(Object left, Object right, int code) {
        this.kind = code;
        this.target = left;
        this.argument = right;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                CategoryPanel panel = (CategoryPanel) target;
                if (!panel.touchActive || !panel.list.isAttachedToWindow()) break;
                int zone = panel.edgeZone();
                // A zone of 0, or a list that cannot scroll further that way, ends the loop. The
                // sign of zone sets the direction, each step scrolls 10 dp, and moveToTouch runs
                // after every scroll.
                if (zone == 0 || !panel.list.canScrollVertically(zone)) break;
                CategoryEditorDialog dialog = (CategoryEditorDialog) argument;
                panel.list.scrollListBy(dialog.dpToPx(10) * zone);
                panel.moveToTouch();
                panel.list.postDelayed(this, 32);
                break;
            default:
                MainActivity activity = (MainActivity) target;
                // Only the task last stored in pendingTune acts, so an older posted tune does
                // nothing. The field is cleared before any other check.
                if (activity.pendingTune != this) break;
                activity.pendingTune = null;
                if (activity.destroyed) break;
                ChannelEntry entry = (ChannelEntry) argument;
                if (activity.currentEntry == entry && Intrinsics.areEqual(activity.contentType, "live")) {
                    activity.lastTuneTime = SystemClock.elapsedRealtime();
                    activity.showChannelInfo(entry);
                    // When isEpgAvailable is false, only isSeeking is set. In both cases the
                    // playback state is updated afterward.
                    if (activity.isEpgAvailable) {
                        activity.player.seekToDefaultPosition();
                        activity.player.prepare();
                    } else {
                        activity.isSeeking = true;
                    }
                    activity.updatePlaybackState();
                }
                break;
        }
    }
}
