/*
 * Polls every 100 ms on the activity's main handler to decide when to take a loading view out of
 * its parent frame. The view stays while the activity reports live loading for the stored attempt
 * and the uptime deadline has not passed. After that it is removed and the activity is asked to
 * update its playback state.
 */
package app.lordalix.ui;

import android.os.SystemClock;
import android.widget.FrameLayout;

import app.lordalix.MainActivity;

public final class DelayedViewRemover implements Runnable {
    public final PlaybackLoadingView view;
    public final FrameLayout parent;
    public final long deadline;
    public final MainActivity activity;
    public final int attempt;

    public DelayedViewRemover(PlaybackLoadingView playbackLoadingView, FrameLayout frameLayout, long deadline, MainActivity mainActivity, int attempt) {
        this.view = playbackLoadingView;
        this.parent = frameLayout;
        this.deadline = deadline;
        this.activity = mainActivity;
        this.attempt = attempt;
    }

    @Override
    public final void run() {
        // If the view has already moved or been removed, polling stops quietly: nothing is
        // reposted and the playback state is not updated.
        if (this.view.getParent() != this.parent) {
            return;
        }
        // Keep the view while loading continues, until the deadline passes
        if (MainActivity.isLiveLoading(this.activity, this.attempt) && SystemClock.uptimeMillis() < this.deadline) {
            // The runnable reposts itself, so the check repeats until one condition fails. The
            // deadline is compared with uptimeMillis, so callers must give it in that clock.
            this.activity.mainHandler.postDelayed(this, 100L);
        } else {
            this.parent.removeView(this.view);
            this.activity.updatePlaybackState();
        }
    }
}
