/*
 * Restyles a view on focus change, with kind choosing the method: kind 0 replaces the background
 * with AppHost.createButtonBackground, and any other kind draws a white rounded stroke as the
 * foreground.
 */
package app.lordalix.ui;

import android.graphics.drawable.GradientDrawable;
import android.view.View;

public final class FocusForegroundListener implements View.OnFocusChangeListener {
    public final int kind;
    public final AppHost owner;

    public FocusForegroundListener(AppHost appHost, int kind) {
        this.kind = kind;
        this.owner = appHost;
    }

    public final void onFocusChange(View view, boolean hasFocus) {
        switch (this.kind) {
            case 0:
                view.setBackground(this.owner.createButtonBackground(hasFocus, false));
                return;
            default:
                AppHost appHost = this.owner;
                GradientDrawable gradientDrawable = null;
                // Losing focus sets the foreground to null, which removes the outline; each time
                // focus is gained, a new drawable is built.
                if (hasFocus) {
                    GradientDrawable outline = new GradientDrawable();
                    outline.setStroke(appHost.dp(2), -1);
                    outline.setCornerRadius((float) appHost.dp(5));
                    gradientDrawable = outline;
                }
                view.setForeground(gradientDrawable);
                return;
        }
    }
}
