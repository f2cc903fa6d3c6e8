package app.lordalix.ui;

import android.content.Context;
import android.graphics.Insets;
import android.os.Build;
import android.view.WindowInsets;
import android.widget.LinearLayout;

/**
 * Vertical root of the category editor when it runs in its own window. The system bar insets
 * become padding, so the content stays clear of status and navigation bars.
 */
public final class PageLayout extends LinearLayout {
    public PageLayout(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    @Override
    public WindowInsets onApplyWindowInsets(WindowInsets insets) {
        if (Build.VERSION.SDK_INT >= 30) {
            Insets bars = insets.getInsets(WindowInsets.Type.systemBars());
            setPadding(bars.left, bars.top, bars.right, bars.bottom);
        } else {
            setPadding(insets.getSystemWindowInsetLeft(), insets.getSystemWindowInsetTop(),
                    insets.getSystemWindowInsetRight(), insets.getSystemWindowInsetBottom());
        }
        return insets;
    }
}
