/*
 * Swaps a view's background each time it gains or loses focus, taking the drawable for the new
 * focus state from the shared VodControls.
 */
package app.lordalix.ui;

import android.view.View;

public final class FocusBackgroundListener implements View.OnFocusChangeListener {
    public final int mode;
    public final VodControls backgrounds;

    public FocusBackgroundListener(VodControls vodControls, int mode) {
        this.mode = mode;
        this.backgrounds = vodControls;
    }

    @Override
    public final void onFocusChange(View view, boolean focused) {
        // Modes 0, 1 and 2 all use the ordinary button background; any other mode uses the
        // play-button background.
        switch (this.mode) {
            case 0:
                view.setBackground(this.backgrounds.buttonBackground(focused));
                return;
            case 1:
                view.setBackground(this.backgrounds.buttonBackground(focused));
                return;
            case 2:
                view.setBackground(this.backgrounds.buttonBackground(focused));
                return;
            default:
                view.setBackground(this.backgrounds.playButtonBackground(focused));
                return;
        }
    }
}
