/*
 * A centered, non-focusable overlay card showing a title with a percentage above a horizontal
 * progress bar. showProgress clamps the value, cancels any pending hideTask and running animation,
 * makes the view visible and opaque, then posts hideTask on a main-looper Handler 1300 ms later.
 * Calls in quick succession therefore keep pushing that hide back. hide and detaching from the
 * window both remove the pending callback, so it does not fire after detachment.
 */
package app.lordalix.ui;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import kotlin.ranges.RangesKt;

public final class PlaybackHud extends FrameLayout {
    public final TextView label;
    public final ProgressBar progressBar;
    public final Handler handler;
    public final FadeOutTask hideTask;

    public PlaybackHud(Context context) {
        super(context);
        // Sizes below are dp times density; at density 2.0 the card is 440 px wide with 48 px side
        // padding.
        float dp = getResources().getDisplayMetrics().density;
        this.handler = new Handler(Looper.getMainLooper());
        TextView textView = new TextView(context);
        textView.setTextSize(15.0f);
        textView.setTextColor(-1);
        // Gravity 17 is Gravity.CENTER.
        textView.setGravity(17);
        textView.setIncludeFontPadding(false);
        textView.setTag("playback-hud-label");
        this.label = textView;
        ProgressBar progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setTag("playback-hud-progress");
        progressBar.setMax(100);
        progressBar.setProgressTintList(ColorStateList.valueOf(-1767148));
        progressBar.setProgressBackgroundTintList(ColorStateList.valueOf(-12303292));
        this.progressBar = progressBar;
        this.hideTask = new FadeOutTask(this, 0);
        this.setTag("playback-hud");
        this.setFocusable(false);
        this.setClickable(false);
        this.setImportantForAccessibility(1);
        // These mark the HUD as important for accessibility and as a polite live region. Together
        // with the content description set in showProgress, they let accessibility services
        // announce each progress update.
        this.setAccessibilityLiveRegion(1);
        this.setVisibility(GONE);
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        int hPad = (int) (24 * dp);
        int vPad = (int) (18 * dp);
        linearLayout.setPadding(hPad, vPad, hPad, vPad);
        GradientDrawable background = new GradientDrawable();
        background.setColor(-300937198);
        background.setCornerRadius(16 * dp);
        linearLayout.setBackground(background);
        linearLayout.addView(this.label, new LinearLayout.LayoutParams(-1, -2));
        LinearLayout.LayoutParams progressParams = new LinearLayout.LayoutParams(-1, (int) (5 * dp));
        progressParams.topMargin = (int) (14 * dp);
        linearLayout.addView(this.progressBar, progressParams);
        int cardWidth = (int) (220 * dp);
        // The card is fixed at 220 dp wide, wraps its height and is centered in this frame.
        this.addView(linearLayout, new FrameLayout.LayoutParams(cardWidth, -2, 17));
    }

    public final void showProgress(int progress, String title) {
        // Clamped to 0–100, so 130 shows as 100% and -5 as 0%.
        progress = RangesKt.coerceIn(progress, 0, 100);
        this.handler.removeCallbacks(this.hideTask);
        this.animate().cancel();
        this.setAlpha(1.0f);
        this.setVisibility(VISIBLE);
        this.label.setText(title + "  " + progress + "%");
        this.progressBar.setProgress(progress);
        this.setContentDescription(this.label.getText());
        this.handler.postDelayed(this.hideTask, 1300L);
    }

    public final void hide() {
        this.handler.removeCallbacks(this.hideTask);
        this.animate().cancel();
        this.setVisibility(GONE);
        this.setAlpha(1.0f);
    }

    @Override
    public final void onDetachedFromWindow() {
        hide();
        super.onDetachedFromWindow();
    }
}
