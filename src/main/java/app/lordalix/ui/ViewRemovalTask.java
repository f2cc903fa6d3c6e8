/*
 * Runnable with two modes over a GroupListSource. Mode 0 calls its runOnUiThread method. Any other
 * mode removes an overlay view from its FrameLayout owner and then invokes the stored callback.
 */
package app.lordalix.ui;

import android.widget.FrameLayout;

import kotlin.jvm.functions.Function0;

public final class ViewRemovalTask implements Runnable {
    public final int mode;
    public final GroupListSource listener;

    public ViewRemovalTask(GroupListSource listener, int mode) {
        this.mode = mode;
        this.listener = listener;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                this.listener.runOnUiThread();
                break;
            // Cancels any pending posts of the stored task on the overlay first, so that task
            // cannot fire again after the overlay is removed.
            default:
                ((android.view.View) this.listener.data).removeCallbacks((ViewRemovalTask) this.listener.extra);
                android.view.View overlay = (android.view.View) this.listener.data;
                FrameLayout owner = (FrameLayout) this.listener.owner;
                // Removal and the callback happen only while the overlay is still a child of
                // owner, so a second run after the view is gone does nothing.
                if (overlay.getParent() == owner) {
                    owner.removeView(overlay);
                    ((Function0) this.listener.context).invoke();
                }
        }
    }
}
