/*
 * Window-insets listener that copies the rectangle from displayCutoutRect into the layout's
 * systemInsets, reapplies the child offsets at once, requests a new layout, and returns the insets
 * it received unchanged.
 */
package app.lordalix.ui;

import android.graphics.Rect;
import android.view.View;
import android.view.WindowInsets;

public final class InsetsListener implements View.OnApplyWindowInsetsListener {
    public final InsetLinearLayout view;

    public InsetsListener(InsetLinearLayout view) {
        this.view = view;
    }

    @Override
    public final WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
        Rect cutoutRect = PlaylistUtilsKt.displayCutoutRect(insets);
        InsetLinearLayout insetLinearLayout = this.view;
        insetLinearLayout.systemInsets = cutoutRect;
        insetLinearLayout.applyInsets();
        insetLinearLayout.requestLayout();
        return insets;
    }
}
