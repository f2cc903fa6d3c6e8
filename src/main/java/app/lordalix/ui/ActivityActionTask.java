/*
 * Runs one deferred action against the main activity, picked by the mode fixed at construction.
 * Modes 0, 1 and 4 and the default check first that requestId still equals currentSize and that
 * isLoading2 is false. Only then do they clear autoSwitch and schedule auto-hide. Mode 0 also
 * resets the cache, and mode 4 also shows a translated failure toast. Mode 2 clears favoriteState
 * when lastScrollOffset matches the id. Mode 3 may attach a loading view to the window and hand
 * its later removal to a DelayedViewRemover.
 */
package app.lordalix.ui;

import android.os.SystemClock;
import android.view.View;
import android.widget.FrameLayout;

import app.lordalix.MainActivity;

import java.util.Set;

public final class ActivityActionTask implements Runnable {
    /**
     * Selects the branch in run; any value other than 0 to 4 takes the default branch, which acts
     * like mode 1.
     */
    public final int mode;
    /**
     * Token compared with currentSize (or with lastScrollOffset in mode 2) to spot a task that has
     * gone stale; mode 3 passes it on to isLiveLoading and to the remover.
     */
    public final int requestId;
    public final MainActivity activity;

    public ActivityActionTask(MainActivity mainActivity, int requestId, int i) {
        this.mode = i;
        this.activity = mainActivity;
        this.requestId = requestId;
    }

    /**
     * Stores the same three fields as the other constructor; only the order of the first two
     * arguments differs.
     */
    public ActivityActionTask(int requestId, MainActivity activity, int i) {
        this.mode = i;
        this.activity = activity;
        this.requestId = requestId;
    }

    @Override
    public final void run() {
        FrameLayout parent = null;
        int i = this.requestId;
        MainActivity activity = this.activity;
        switch (this.mode) {
            case 0:
                // Stale-task guard: a task built with id 5 after currentSize has moved to 6
                // returns here and changes nothing.
                if (i != activity.currentSize || activity.isLoading2) {
                    return;
                }
                activity.autoSwitch = false;
                activity.scheduleAutoHide();
                activity.resetCache();
                return;
            case 1:
                if (i != activity.currentSize || activity.isLoading2) {
                    return;
                }
                activity.autoSwitch = false;
                activity.scheduleAutoHide();
                return;
            case 2:
                Set set = MainActivity.contentTypes;
                // Only a matching offset clears the favorite state; any other offset leaves it as
                // it is.
                if (activity.lastScrollOffset == i) {
                    activity.favoriteState = null;
                }
                return;
            case 3:
                MainActivity activity2 = this.activity;
                int requestId = this.requestId;
                // Shows the playback loading view only while live playback is still loading and no
                // loading view is already up.
                if (MainActivity.isLiveLoading(activity2, requestId) && !activity2.isLoadingShown()) {
                    View decorView = activity2.getWindow().getDecorView();
                    // If the decor view is not a FrameLayout, parent stays null and no loading
                    // view is added.
                    if (decorView instanceof FrameLayout) {
                        parent = (FrameLayout) decorView;
                    }
                    if (parent != null) {
                        PlaybackLoadingView pb = new PlaybackLoadingView(activity2, new ServerProbeAdapter(1, activity2, MainActivity.class, "t", "t(Ljava/lang/String;)Ljava/lang/String;", 9));
                        // Wrap-content size on both axes (-2), centered by gravity 17, with 12 dp
                        // side margins so it keeps clear of the screen edges.
                        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(-2, -2, 17);
                        params.leftMargin = activity2.dpToPx(12);
                        params.rightMargin = activity2.dpToPx(12);
                        parent.addView(pb, params);
                        activity2.updatePlaybackState();
                        // The loading view is removed again after three seconds
                        long dismissAt = 3000L + SystemClock.uptimeMillis();
                        // The remover is posted with the view, its parent, the deadline and the
                        // request id, so the removal can be checked against the current request
                        // later.
                        activity2.mainHandler.post(new DelayedViewRemover(pb, parent, dismissAt, activity2, requestId));
                    }
                }
                return;
            case 4:
                if (i != activity.currentSize || activity.isLoading2) {
                    return;
                }
                activity.autoSwitch = false;
                activity.scheduleAutoHide();
                // Besides the shared auto-hide steps, this mode tells the user that the update
                // failed and nothing was changed.
                activity.showToast(LocalizedStrings.translate(activity, "Playlist update failed. Current playback and saved lists are unchanged."));
                return;
            default:
                if (i != activity.currentSize || activity.isLoading2) {
                    return;
                }
                activity.autoSwitch = false;
                activity.scheduleAutoHide();
                return;
        }
    }
}
