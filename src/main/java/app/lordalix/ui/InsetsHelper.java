/*
 * Static wrappers that let the window draw behind the system bars and let swiped-in bars appear
 * transiently.
 */
package app.lordalix.ui;

import android.view.Window;
import android.view.WindowInsetsController;

public abstract class InsetsHelper {
    public static void disableFitsSystemWindows(Window window)       { window.setDecorFitsSystemWindows(false);}
    public static void setSwipeBarsBehavior(WindowInsetsController controller) { controller.setSystemBarsBehavior(WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);}
}
