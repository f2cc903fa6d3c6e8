/*
 * Runnable that fades a PlaybackHud out and then removes it from layout by chaining a second
 * instance of itself.
 */
package app.lordalix.ui;

import android.view.View;

public final class FadeOutTask implements Runnable {
    public final int mode;
    public final PlaybackHud view;

    public FadeOutTask(PlaybackHud view, int mode) {
        this.mode = mode;
        this.view = view;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0:
                final PlaybackHud target = this.view;
                // Mode 0 animates alpha to 0 over 180 ms and registers a mode-1 task as the end
                // action, so GONE is set only once the fade has finished.
                target.animate().alpha(0.0f).setDuration(180L).withEndAction(new FadeOutTask(target, 1)).start();
                return;
            default:
                this.view.setVisibility(View.GONE);
                return;
        }
    }
}
