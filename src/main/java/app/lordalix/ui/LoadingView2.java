/*
 * Builds a vertical loading indicator: an uppercase status label above a row of five round,
 * accent-coloured dots whose opacity falls off around the activeDot index. updateDots turns
 * activeDot into alpha values. pulseRunnable, a ProgressUpdateTask built with this view, is posted
 * 160 ms after the view is attached and removed when the view is detached. The playback flag only
 * chooses the tag strings that the view and its children carry.
 */
package app.lordalix.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;
import kotlin.collections.CollectionsKt;
import kotlin.collections.IntIterator;
import kotlin.jvm.functions.Function1;
import kotlin.math.MathKt;
import kotlin.ranges.IntProgression;
import kotlin.ranges.RangesKt;
import kotlin.text.StringsKt;

public class LoadingView2 extends LinearLayout {
    /**
     * Prefix for the child tags: "playback-loading" or "loading", giving for example
     * "loading-text" and "loading-dots".
     */
    public final String tagPrefix;
    public final ProgressUpdateTask pulseRunnable;
    public final ArrayList dots;
    public final TextView statusText;
    /**
     * Index of the brightest dot, read by updateDots. It starts at 0, so the first dot is fully
     * opaque.
     */
    public int activeDot;

    public LoadingView2(@NonNull Context context,
                        @NonNull Function1 localization,
                        boolean playback) {
        super(context);

        this.tagPrefix = playback ?
            "playback-loading" :
            "loading";

        TextView statusText = new TextView(context);
        statusText.setTag(this.tagPrefix + "-text");

        String statusValue =
            ((String) localization.invoke("LOADING…"))
                .toUpperCase(Locale.ROOT);

        // The localized text is uppercased with Locale.ROOT, independent of the device locale, and
        // trailing ellipsis or dot characters are trimmed. For example, "Loading…" becomes
        // "LOADING".
        statusText.setText(StringsKt.trimEnd(statusValue, '…', '.'));
        statusText.setTextColor(Color.WHITE);
        statusText.setTextSize(15);
        statusText.setTypeface(
            Typeface.create("sans-serif-medium", Typeface.NORMAL)
        );
        statusText.setLetterSpacing(0.25f);
        statusText.setIncludeFontPadding(false);
        statusText.setGravity(Gravity.CENTER);
        statusText.setSingleLine(true);

        this.statusText = statusText;

        // until(0, 5) yields 0 to 4, so exactly five dots are made; the loop value itself is not
        // used.
        IntProgression dotRange = RangesKt.until(0, 5);

        ArrayList dots = new ArrayList<View>(
            CollectionsKt.collectionSizeOrDefault(dotRange, 10)
        );

        Iterator iterator = dotRange.iterator();
        while (((IntIterator) iterator).hasNext()) {
            ((IntIterator) iterator).nextInt();

            View dot = new View(context);

            GradientDrawable background = new GradientDrawable();
            background.setShape(GradientDrawable.OVAL);
            background.setColor(ACCENT_COLOR);

            dot.setBackground(background);
            dots.add(dot);
        }

        this.dots = dots;
        // Created once and reused for every post, so removeCallbacks can find the same instance.
        this.pulseRunnable =
            new ProgressUpdateTask(4, this);

        // In the non-playback case the view's own tag, "loading-card", differs from tagPrefix,
        // "loading".
        this.setTag(
            playback ? "playback-loading" : "loading-card"
        );

        this.setOrientation(VERTICAL);
        this.setGravity(Gravity.CENTER);
        // A fixed left-to-right direction keeps the dot order the same in right-to-left locales.
        this.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        this.setFocusable(false);
        this.setImportantForAccessibility(
            View.IMPORTANT_FOR_ACCESSIBILITY_YES
        );
        // The container is marked important for accessibility and announces the label text.
        this.setContentDescription(statusText.getText());

        addView(
            statusText,
            new LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
        );

        LinearLayout dotsLayout = new LinearLayout(context);
        dotsLayout.setTag(this.tagPrefix + "-dots");
        dotsLayout.setOrientation(HORIZONTAL);
        dotsLayout.setGravity(Gravity.CENTER);

        int dotIndex = 0;

        for (Object view : this.dots) {
            View dot = (View) view;

            LayoutParams params = new LayoutParams(
                dp(8),
                dp(8)
            );

            // The first dot gets no start margin, so spacing falls only between dots. Five 8 dp
            // dots with 7 dp gaps give a row 5×8 + 4×7 = 68 dp wide.
            if (dotIndex > 0) {
                params.setMarginStart(dp(7));
            }

            dotsLayout.addView(dot, params);

            dotIndex++;
        }

        LayoutParams dotsParams = new LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        );

        dotsParams.topMargin = dp(10);

        addView(dotsLayout, dotsParams);

        // Applies the initial alpha values before the first pulse runs.
        updateDots();
    }

    public final void updateDots() {
        int index = 0;

        for (Object view : this.dots) {
            View dot = (View) view;

            int distance = Math.abs(index - activeDot);

            // Alpha falls with distance from activeDot: 1 at it, 0.55 beside it and 0.25 further
            // away. With activeDot 2 the dots read 0.25, 0.55, 1, 0.55, 0.25.
            float alpha = distance == 0
                ? 1f
                : distance == 1
                ? 0.55f
                : 0.25f;

            dot.setAlpha(alpha);

            index++;
        }
    }

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Removing the runnable first keeps repeated attach calls from queuing it twice.
        removeCallbacks(pulseRunnable);

        postDelayed(pulseRunnable, 160);
    }

    public final void setStatus(@NonNull String text) {
        // Only the content description changes; the visible label keeps its constructor text.
        setContentDescription(text);
    }

    @Override
    public final void onDetachedFromWindow() {
        removeCallbacks(pulseRunnable);

        super.onDetachedFromWindow();
    }

    public final int dp(float dp) {
        int value = MathKt.roundToInt(
            dp * getResources().getDisplayMetrics().density
        );

        // Multiplies dp by the screen density, rounds, and never returns less than 1 px. At
        // density 2.0, dp(8) is 16 px; a value that would round to 0 becomes 1.
        return Math.max(value, 1);
    }

    /**
     * Dot colour; it is static, so it is set before any instance is built.
     */
    public static final int ACCENT_COLOR =
        Color.rgb(229, 9, 20);
}
