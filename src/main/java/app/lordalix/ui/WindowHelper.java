/*
 * Static wrappers that let a window extend into short-edge display cutouts and mark a TextView as
 * an accessibility heading.
 */
package app.lordalix.ui;

import android.view.WindowManager;
import android.widget.TextView;

public abstract class WindowHelper {
    public static void enableShortEdgesCutout(WindowManager.LayoutParams params) { params.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;}
    public static void markAsHeading(TextView view) { view.setAccessibilityHeading(true);}
}
