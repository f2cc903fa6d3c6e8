/*
 * A vertical, horizontally centered loading indicator that shows an upper-cased translated label
 * above a row of dots. Its width is capped at 310 dp during measurement.
 */
package app.lordalix.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Locale;

import kotlin.math.MathKt;

public final class LoadingView extends LinearLayout {
    public final TextView label;
    public final LoadingView2 dots;

    public LoadingView(Context c, ServerProbeAdapter t) {
        super(c);
        TextView label = new TextView(c);
        String string = "playback-loading-text";
        label.setTag(string);
        String updatedAt = (String) t.invoke("LOADING…");
        // Locale.ROOT keeps the upper-casing the same whatever the device language is.
        String updated = updatedAt.toUpperCase(Locale.ROOT);
        label.setText(updated);
        label.setTextColor(-1);
        label.setTextSize(14.0f);
        label.setTypeface(Typeface.create("sans-serif-medium", 0));
        label.setLetterSpacing(0.12f);
        label.setIncludeFontPadding(false);
        label.setGravity(17);
        label.setSingleLine(false);
        // The shadow radius is 4 dp in pixels, for example 8 px at density 2, drawn in opaque
        // black behind the white text.
        label.setShadowLayer(MathKt.roundToInt(4.0f * getResources().getDisplayMetrics().density), 0.0f, 0.0f, -16777216);
        this.label = label;
        LoadingView2 dots = new LoadingView2(c, t, true);
        // Hides the first child of the dots view; 8 is GONE.
        dots.getChildAt(0).setVisibility(8);
        dots.setTag("playback-loading-dots-row");
        this.dots = dots;
        setTag("playback-loading");
        setOrientation(1);
        setGravity(1);
        setLayoutDirection(0);
        setFocusable(false);
        addView(label, new LayoutParams(-2, -2));
        addView(dots, new LayoutParams(-2, -2));
    }

    @Override
    public final void onMeasure(int spec, int specHeight) {
        int size;
        // Mode 0 is UNSPECIFIED, so the full 310 dp is used; any other mode has its offered size
        // capped. Example: at density 2 the cap is 620 px, so an offer of 1000 px becomes 620 and
        // an offer of 500 px stays 500.
        if (MeasureSpec.getMode(spec) == 0) {
            size = MathKt.roundToInt(310.0f * getResources().getDisplayMetrics().density);
        } else {
            size = MeasureSpec.getSize(spec);
            int maxSize = MathKt.roundToInt(310.0f * getResources().getDisplayMetrics().density);
            if (size > maxSize) {
                size = maxSize;
            }
        }
        this.label.setMaxWidth(size);
        // Integer.MIN_VALUE is AT_MOST, so even an EXACTLY spec lets the layout shrink to its
        // content within the cap.
        int widthSpec = MeasureSpec.makeMeasureSpec(size, Integer.MIN_VALUE);
        super.onMeasure(widthSpec, specHeight);
    }
}
