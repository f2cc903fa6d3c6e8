/*
 * Forwards each focus change to UiHelpers.applyFocusBackground with the stored view and scale, so
 * the styled view can differ from the one reporting focus.
 */
package app.lordalix.ui;

import android.view.View;

public final class FocusScaleListener implements View.OnFocusChangeListener {
    /** The view whose focus appearance is updated. */
    public final View view;

    public final float scale;

    public FocusScaleListener(View view, float scale) {
        this.view = view;
        this.scale = scale;
    }

    @Override
    public final void onFocusChange(View v, boolean hasFocus) {
        UiHelpers.applyFocusBackground(this.view, this.scale, hasFocus);
    }
}
