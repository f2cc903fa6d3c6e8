/*
 * Sets a view's padding to fixed base values plus the rectangle that
 * PlaylistUtilsKt.displayCutoutRect derives from each insets dispatch. The padding is recomputed
 * from the base every time, so repeated dispatches do not accumulate, and the insets are returned
 * unchanged.
 */
package app.lordalix.ui;

import android.graphics.Rect;
import android.view.View;
import android.view.WindowInsets;

import androidx.annotation.NonNull;

public final class PaddingInsetsListener implements View.OnApplyWindowInsetsListener {
    public final int left;
    public final int top;
    public final int right;
    public final int bottom;

    public PaddingInsetsListener(int left, int top, int right, int bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    @NonNull
    @Override
    public final WindowInsets onApplyWindowInsets(@NonNull View v,
                                                  @NonNull WindowInsets insets) {
        Rect padding = PlaylistUtilsKt.displayCutoutRect(insets);

        v.setPadding(
            left + padding.left,
            top + padding.top,
            right + padding.right,
            bottom + padding.bottom
        );

        return insets;
    }
}
