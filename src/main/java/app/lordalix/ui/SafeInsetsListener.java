/*
 * Reads display-cutout insets, using the typed insets API on API 30 and later and the
 * DisplayCutout safe insets on API 28 and 29. It passes the bottom value to the shell layout and
 * forces the layout's top inset to zero.
 */
package app.lordalix.ui;

import android.graphics.Insets;
import android.graphics.Rect;
import android.os.Build;
import android.view.DisplayCutout;
import android.view.View;
import android.view.WindowInsets;
import android.widget.FrameLayout;

import app.lordalix.MainActivity;

import java.util.Set;

import kotlin.jvm.internal.Intrinsics;

public final class SafeInsetsListener implements View.OnApplyWindowInsetsListener {
    public final ShellLayout overlay;
    public final FrameLayout root;

    public SafeInsetsListener(ShellLayout overlay, MainActivity activity, FrameLayout root, int toolbarHeight) {
        this.overlay = overlay;
        this.root = root;
    }

    @Override
    public final WindowInsets onApplyWindowInsets(View view, WindowInsets insets) {
        Set set = MainActivity.contentTypes;
        Intrinsics.checkNotNullParameter(view, "view");
        Intrinsics.checkNotNullParameter(insets, "insets");
        Rect rect = new Rect();
        int i = Build.VERSION.SDK_INT;
        if (i >= 30) {
            Insets insets2 = insets.getInsets(WindowInsets.Type.displayCutout());
            Intrinsics.checkNotNullExpressionValue(insets2, "getInsets(...)");
            rect = new Rect(insets2.left, insets2.top, insets2.right, insets2.bottom);
        } else if (i >= 28) {
            DisplayCutout displayCutout = insets.getDisplayCutout();
            rect = new Rect(displayCutout != null ? displayCutout.getSafeInsetLeft() : 0, displayCutout != null ? displayCutout.getSafeInsetTop() : 0, displayCutout != null ? displayCutout.getSafeInsetRight() : 0, displayCutout != null ? displayCutout.getSafeInsetBottom() : 0);
        }
        ShellLayout shellLayout = this.overlay;
        shellLayout.setSafeTopInset(0);
        shellLayout.setSafeBottomInset(rect.bottom);
        // Layout is requested so the shell re-measures with the new insets.
        view.requestLayout();
        this.root.getBottom();
        // The insets are returned as received, not consumed.
        return insets;
    }
}
