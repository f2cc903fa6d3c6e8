/*
 * Builds Android views with a fixed dark palette and sizes scaled by screen density. Colors and
 * density are captured once in the constructor, and every size passes through dpToPx. createRow
 * puts padding, a rounded bordered background, a focus listener and a click listener onto one row.
 * The $default helpers imitate default arguments by testing bits of a mask.
 */
package app.lordalix.ui;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.widget.LinearLayout;
import android.widget.TextView;

public final class ViewFactory {
    public final int mutedTextColor;
    public final Activity activity;
    public final int accentColor;
    public final int backgroundColor;
    public final int borderColor;
    public final float density;
    public final int selectedColor;
    public final int surfaceColor;

    public ViewFactory(Activity activity) {
        this.activity = activity;
        // Density is read once here; dpToPx multiplies by this stored value.
        this.density = activity.getResources().getDisplayMetrics().density;
        this.backgroundColor = Color.rgb(21, 21, 27);
        this.surfaceColor = Color.rgb(30, 30, 38);
        this.borderColor = Color.rgb(48, 48, 58);
        this.accentColor = Color.rgb(229, 9, 20);
        this.selectedColor = Color.rgb(64, 22, 30);
        this.mutedTextColor = Color.rgb(170, 170, 180);
    }

    public final LinearLayout createRow(kotlin.jvm.functions.Function0 onClick) {
        LinearLayout linearLayout = new LinearLayout(this.activity);
        // Orientation 0 is horizontal and gravity 16 is vertical centering.
        linearLayout.setOrientation(0);
        linearLayout.setGravity(16);
        linearLayout.setFocusable(true);
        linearLayout.setClickable(true);
        linearLayout.setPadding(this.dpToPx(16), this.dpToPx(10), this.dpToPx(16), this.dpToPx(10));
        // Mask 8 leaves bit 4 clear, so the border color is kept; the row gets a 12dp radius and a
        // 1dp border.
        linearLayout.setBackground(roundedBackground$default(this, this.surfaceColor, 12, this.borderColor, 8));
        linearLayout.setOnFocusChangeListener(new FocusHighlightListener(linearLayout, this, 7));
        linearLayout.setOnClickListener(new ActionClickListener3(19, onClick));
        return linearLayout;
    }

    public final int dpToPx(int dp) {
        // The cast truncates toward zero: at density 1.5, 10dp gives 15px and 7dp gives 10px (10.5
        // truncated).
        return (int) ((float) dp * this.density);
    }

    public final GradientDrawable roundedBackground(int backgroundColor, int radiusDp, int borderColor, int borderWidthDp) {
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setColor(backgroundColor);
        gradientDrawable.setCornerRadius((float) this.dpToPx(radiusDp));
        // A border color of 0 skips the stroke entirely, so that value means no border at all.
        if (borderColor != 0) {
            gradientDrawable.setStroke(this.dpToPx(borderWidthDp), borderColor);
        }
        return gradientDrawable;
    }

    public static GradientDrawable roundedBackground$default(ViewFactory viewFactory, int i, int i2, int i3, int i4) {
        int i5;
        // Bit 4 of the mask replaces the border color with 0, which removes the stroke. The width
        // is always 1dp because borderWidthDp is never taken from the caller.
        if ((i4 & 4) != 0) {
            i5 = 0;
        } else {
            i5 = i3;
        }
        return viewFactory.roundedBackground(i, i2, i5, 1);
    }

    public final TextView createTextView(String text, float size, int color, boolean bold) {
        TextView textView = new TextView(this.activity);
        textView.setText((CharSequence) text);
        textView.setTextSize(size);
        textView.setTextColor(color);
        if (bold) {
            // Style 1 is bold, and the null typeface keeps the default font family.
            textView.setTypeface(null, 1);
        }
        return textView;
    }

    public static TextView makeText$default(ViewFactory viewFactory, String s, float f, int i, int i2) {
        // Bit 4 of the mask substitutes -1, which is opaque white as an ARGB int; text made this
        // way is never bold.
        int color = (i2 & 4) != 0 ? -1 : i;
        return viewFactory.createTextView(s, f, color, false);
    }
}
