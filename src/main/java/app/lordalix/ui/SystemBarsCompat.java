package app.lordalix.ui;

import android.view.Window;
import android.view.WindowInsetsController;

/**
 * API 30+ helpers for full-screen dialogs: the window draws behind the system bars, and hidden
 * bars come back only transiently on a swipe. Callers check the SDK level first.
 */
public final class SystemBarsCompat {
    private SystemBarsCompat() {
    }

    public static void prepareDecor(Window window) {
        window.setDecorFitsSystemWindows(false);
    }

    public static void configureController(WindowInsetsController controller) {
        controller.setSystemBarsBehavior(WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
    }
}
