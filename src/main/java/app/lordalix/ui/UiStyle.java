/*
 * Shared dark color palette plus a helper that builds rounded backgrounds.
 */
package app.lordalix.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;

public abstract class UiStyle {
    public static final int background = Color.rgb(16, 16, 20);
    public static final int surface = Color.rgb(30, 31, 37);
    public static final int accent = Color.rgb(229, 9, 20);
    public static final int accentDark = Color.rgb(175, 25, 45);
    /** Background of a highlighted (chosen) button that has no focus. */
    public static final int highlightColor = accent;
    /** Background of a plain button that has no focus. */
    public static final int defaultColor = surface;

    public static GradientDrawable roundedDrawable(Context context, int color, int stroke) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        // The corner radius is 10 dp, which is 20 px at density 2.
        drawable.setCornerRadius(10 * context.getResources().getDisplayMetrics().density);
        // stroke is a color, and 0 (fully transparent) means no border. Otherwise the border is 2
        // dp truncated to whole pixels, for example 2 px at density 1.33.
        if (stroke != 0) {
            int strokePx = (int) (2 * context.getResources().getDisplayMetrics().density);
            drawable.setStroke(strokePx, stroke);
        }
        return drawable;
    }
}
