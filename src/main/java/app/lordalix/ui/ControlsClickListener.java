/*
 * Routes clicks on the VOD controls: action 0 toggles play and pause, and any other value toggles
 * the visibility of the control bars.
 */
package app.lordalix.ui;

import android.view.View;

public final class ControlsClickListener implements View.OnClickListener {
    public final int action;
    public final VodControls controls;

    public ControlsClickListener(VodControls controls, int action) {
        this.action = action;
        this.controls = controls;
    }

    @Override public final void onClick(View view) {
        switch (action) {
            case 0:
                controls.togglePlayPause();
                return;
            default: {
                VodControls b = controls;
                // When the top bar is VISIBLE, both bars go GONE, the pending auto-hide runnable
                // is removed so it cannot fire later, and focus moves to the controls. Otherwise
                // show(true) brings the bars back.
                if (b.topBar.getVisibility() == 0) {
                    b.topBar.setVisibility(8);
                    b.bottomBar.setVisibility(8);
                    b.handler.removeCallbacks(b.hideControlsTask);
                    b.requestFocus();
                } else {
                    b.show(true);
                }
                break;
            }
        }
    }
}
