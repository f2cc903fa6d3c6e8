/*
 * When the dialog appears, styles its window and then moves focus. It sets a solid background
 * whose color depends on fullscreen, stretches the window to match its parent when fullscreen is
 * set, and hides the system bars. Focus then goes to the settings view's default focus, if it has
 * one.
 */
package app.lordalix.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowInsetsController;

public final class DialogShowListener implements DialogInterface.OnShowListener {
    public final Dialog dialog;
    public final SettingsContentView focusSource;
    public final boolean fullscreen;

    public DialogShowListener(Dialog dialog, SettingsContentView focusSource, boolean fullscreen) {
        this.dialog = dialog;
        this.focusSource = focusSource;
        this.fullscreen = fullscreen;
    }

    @Override
    public final void onShow(DialogInterface d) {
        Window window = this.dialog.getWindow();
        // With no window the styling is skipped, but focus is still requested below.
        if (window != null) {
            final boolean fullscreen = this.fullscreen;
            GradientDrawable drawable = new GradientDrawable();
            drawable.setColor(fullscreen ? -16119284 : -16250870);
            window.setBackgroundDrawable(drawable);
            if (fullscreen) {
                // -1 is MATCH_PARENT for both width and height.
                window.setLayout(-1, -1);
            }
            // API 30 and later hide the bars through the insets controller; older releases set
            // decor-view visibility flags instead.
            if (Build.VERSION.SDK_INT >= 30) {
                window.getDecorView();
                InsetsHelper.disableFitsSystemWindows(window);
                WindowInsetsController controller = window.getInsetsController();
                if (controller != null) {
                    InsetsHelper.setSwipeBarsBehavior(controller);
                    controller.hide(WindowInsets.Type.systemBars());
                }
            } else {
                window.getDecorView().setSystemUiVisibility(5894);
            }
        }
        // Runs after the window setup; a null default focus leaves focus wherever it is.
        View focus = this.focusSource.getDefaultFocus();
        if (focus != null) {
            focus.requestFocus();
        }
    }
}
