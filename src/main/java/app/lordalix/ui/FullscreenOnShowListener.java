/*
 * Runs once the category editor dialog is shown. It stretches the dialog's window to the full
 * screen and hides the system bars. It then asks the container to re-apply insets and moves focus
 * into the dialog's panes. Working in the show callback means the dialog's window is already in
 * place when it is resized.
 */
package app.lordalix.ui;

import android.content.DialogInterface;
import android.os.Build;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowInsetsController;
import android.widget.LinearLayout;

public final class FullscreenOnShowListener implements DialogInterface.OnShowListener {
    public final CategoryEditorDialog dialog;
    public final LinearLayout container;

    public FullscreenOnShowListener(CategoryEditorDialog categoryEditorDialog, LinearLayout linearLayout) {
        this.dialog = categoryEditorDialog;
        this.container = linearLayout;
    }

    @Override
    public final void onShow(DialogInterface dialogInterface) {
        CategoryEditorDialog categoryEditorDialog = this.dialog;
        Window window = categoryEditorDialog.getWindow();
        if (window != null) {
            // -1 is MATCH_PARENT for both width and height.
            window.setLayout(-1, -1);
            // API 30 and later hide the bars through WindowInsetsController. Older releases set a
            // legacy system UI visibility value on the decor view instead.
            if (Build.VERSION.SDK_INT >= 30) {
                // Fetching the decor view first makes the window create it if it has none yet; the
                // returned view itself is not used.
                window.getDecorView();
                WindowInsetsController insetsController = window.getInsetsController();
                if (insetsController != null) {
                    InsetsHelper.setSwipeBarsBehavior(insetsController);
                    insetsController.hide(WindowInsets.Type.systemBars());
                }
            } else {
                window.getDecorView().setSystemUiVisibility(4102);
            }
        }
        // Insets are requested again because the bars have just changed. Focus is handed to the
        // panes only after that.
        this.container.requestApplyInsets();
        categoryEditorDialog.focusPanes();
    }
}
