/*
 * Chooses between three UiStyle colours for a button's rounded background. Focus takes precedence;
 * otherwise the highlighted flag given at construction decides.
 */
package app.lordalix.ui;

import android.content.Context;
import android.view.View;
import android.widget.Button;

import kotlin.jvm.internal.Intrinsics;

/** Updates the button background when its focus changes. */
public final class FocusBackgroundListener3 implements View.OnFocusChangeListener {

    public final Button button;

    /**
     * Fixed at construction. It selects highlightColor over defaultColor only while the button
     * lacks focus.
     */
    public final boolean highlighted;

    public FocusBackgroundListener3(Button button, boolean highlighted) {
        this.button = button;
        this.highlighted = highlighted;
        return;
    }

    @Override
    public final void onFocusChange(View v, boolean hasFocus) {
        Context context = this.button.getContext();
        Intrinsics.checkNotNullExpressionValue(context, "getContext(...)");
        // The third roundedDrawable argument is -1 together with accentDark when the button is
        // focused, and 0 otherwise. The view argument v is ignored, and the stored button is
        // always the one repainted.
        this.button.setBackground(UiStyle.roundedDrawable(context, hasFocus ? UiStyle.accentDark : highlighted ? UiStyle.highlightColor : UiStyle.defaultColor, hasFocus ? -1 : 0));
        return;
    }
}
