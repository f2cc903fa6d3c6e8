package app.lordalix.ui;

import android.view.View;

/**
 * Repeating Runnable chosen by kind; each run reschedules itself while its view is shown, and the
 * owner removes it when it goes away:
 * 3 (ChannelDialog, posted on the grid in onStart, removed in onStop): the guide's clock tick;
 *   redraws the header and the visible rows so the "now" line and summary follow the time.
 * 4 (LoadingView2, posted 160 ms after attach, removed on detach): moves the pulse to the next
 *   dot.
 * 6 (VodControls, posted when the controls show): refreshes the play state, times and seek bar
 *   every second while the bars are shown.
 */
public final class HideControlsTask implements Runnable {
    /** Period of the guide's clock tick. */
    public static final long GUIDE_TICK_MS = 30_000L;
    /** Period of the loading pulse; also the delay of its first run. */
    public static final long PULSE_MS = 160L;
    /** Period of the playback progress refresh. */
    public static final long PROGRESS_MS = 1_000L;

    public final int kind;
    public final Object target;

    public HideControlsTask(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 3: {
                ChannelDialog dialog = (ChannelDialog) this.target;
                if (!dialog.isShowing()) {
                    return;
                }
                dialog.refreshDate();
                dialog.grid.postDelayed(this, GUIDE_TICK_MS);
                return;
            }
            case 4: {
                LoadingView2 view = (LoadingView2) this.target;
                int count = view.dots.size();
                if (count == 0) {
                    return;
                }
                view.activeDot = (view.activeDot + 1) % count;
                view.updateDots();
                view.postDelayed(this, PULSE_MS);
                return;
            }
            default: {
                VodControls controls = (VodControls) this.target;
                if (!controls.controlsShown || controls.topBar.getVisibility() != View.VISIBLE) {
                    return;
                }
                controls.updateUi();
                controls.handler.postDelayed(this, PROGRESS_MS);
                return;
            }
        }
    }
}
