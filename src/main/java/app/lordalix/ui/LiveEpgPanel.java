/*
 * Bottom strip for the live-TV guide showing a channel line above a now-playing line. The
 * constructor builds a horizontal panel holding one vertical column that takes all spare width,
 * tags each view so other code can find it by tag, and makes the panel focusable and clickable.
 * Once attached, the parent view gets a scrim background. Each size change recomputes top padding
 * and text sizes from the width in dp, and also resizes the text of a key-hint row found by tag.
 */
package app.lordalix.ui;

import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewParent;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.lordalix.MainActivity;

public final class LiveEpgPanel extends LinearLayout {
    public static final int accentColor = Color.argb(183, 230, 70, 78);
    public static final int darkColor = Color.rgb(10, 10, 12);
    public static final int lightColor = Color.rgb(236, 236, 242);
    public final TextView channelView = createTextView(-1);
    public final TextView nowView = createTextView(lightColor);
    public String infoTitle = "Programme information";
    public String noInfoText = "No programme information";
    public String hintText = "OK  \u00b7  Programme information";

    public LiveEpgPanel(MainActivity mainActivity) {
        super(mainActivity);
        this.nowView.setTag("live-epg-now-part");
        LinearLayout linearLayout = new LinearLayout(mainActivity);
        // Orientation 1 is vertical and gravity 16 centres vertically, so the two text lines stack
        // and centre in the column.
        linearLayout.setOrientation(1);
        linearLayout.setGravity(16);
        linearLayout.setTag("live-epg-info");
        setOrientation(0);
        setGravity(80);
        setFocusable(true);
        setClickable(true);
        setId(View.generateViewId());
        setTag("live-epg-panel");
        setBackgroundColor(0);
        setLayoutDirection(0);
        this.channelView.setTag("live-epg-channel");
        this.channelView.setLetterSpacing(0.04f);
        linearLayout.addView(this.channelView, new LinearLayout.LayoutParams(-1, -2));
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-1, -2);
        layoutParams.topMargin = dp(4);
        linearLayout.addView(this.nowView, layoutParams);
        // Width 0 with weight 1 makes the column fill whatever width the panel has left.
        addView(linearLayout, new LinearLayout.LayoutParams(0, -2, 1.0f));
        setBackgroundColor(0);
        setOnFocusChangeListener(new FocusChangeHandler(1, this));
    }

    // A view has no parent while its constructor runs: the parent card gets its scrim once attached.
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        ViewParent parent = getParent();
        View view = parent instanceof View ? (View) parent : null;
        if (view != null) {
            PlaylistUtilsKt.applyScrimBackground(view, false);
        }
    }

    /**
     * Converts dp to pixels, truncating, with a floor of 1: dp(4) at density 2.75 gives 11, and
     * dp(0) still gives 1.
     */
    public final int dp(int i6) {
        return Math.max(1, (int) (i6 * getResources().getDisplayMetrics().density));
    }

    public final TextView createTextView(int i6) {
        TextView textView = new TextView(getContext());
        textView.setTextColor(i6);
        textView.setGravity(16);
        textView.setSingleLine(true);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        textView.setIncludeFontPadding(false);
        textView.setShadowLayer(3.0f, 0.0f, 1.0f, -16777216);
        textView.setTypeface(null, 1);
        return textView;
    }

    public final String getHintText() {
        return this.hintText;
    }

    @Override
    public void onSizeChanged(int i6, int i7, int i8, int i9) {
        View viewFindViewWithTag = null;
        View viewFindViewWithTag2;
        super.onSizeChanged(i6, i7, i8, i9);
        // Top padding is 28% of the new height but at least dp(10): a 200 px tall panel gets 56
        // px, while a 20 px panel at density 2 gets 20 px.
        int iDp = (int) (i7 * 0.28f);
        if (iDp < dp(10)) {
            iDp = dp(10);
        }
        setPadding(0, iDp, dp(8), dp(8));
        float f = getResources().getDisplayMetrics().density;
        // Compact text uses the panel's own width in dp: 800 px at density 2 is 400 dp, below 480,
        // so the channel line drops from 19 to 17 sp and the now line from 16 to 14.5 sp.
        boolean z6 = i6 / f < 480.0f;
        this.channelView.setTextSize(2, z6 ? 17.0f : 19.0f);
        float f2 = z6 ? 14.5f : 16.0f;
        ViewParent parent = getParent();
        View viewFindViewWithTag3 = parent instanceof View ? (View) parent : null;
        if (viewFindViewWithTag3 != null) {
            // When the parent is the row tagged live-bottom-row and already has a width above 0,
            // that width replaces the panel's for the hint sizing below.
            View view = kotlin.jvm.internal.Intrinsics.areEqual(viewFindViewWithTag3.getTag(), "live-bottom-row") ? viewFindViewWithTag3 : null;
            if (view != null) {
                Integer numValueOf = Integer.valueOf(view.getWidth());
                if (numValueOf.intValue() <= 0) {
                    numValueOf = null;
                }
                if (numValueOf != null) {
                    i6 = numValueOf.intValue();
                }
            }
        }
        // A width of 0 never counts as compact here; with the row 1200 px wide at density 2 (600
        // dp) the hint text stays at 11 sp even when the panel itself is compact.
        boolean z7 = i6 > 0 && i6 / f < 480.0f;
        this.nowView.setTextSize(2, f2);
        this.channelView.setTypeface(Typeface.DEFAULT_BOLD);
        this.nowView.setTypeface(Typeface.DEFAULT_BOLD);
        ViewParent parent2 = getParent();
        View viewFindViewWithTag4 = parent2 instanceof View ? (View) parent2 : null;
        if (viewFindViewWithTag4 != null) {
            // The hint row is searched in the parent's subtree first, then in the panel's own;
            // only a LinearLayout is resized, and only its direct TextView children.
            viewFindViewWithTag = viewFindViewWithTag4.findViewWithTag("live-key-hint");
        }
        if (viewFindViewWithTag == null && (viewFindViewWithTag2 = findViewWithTag("live-key-hint")) != null) {
            viewFindViewWithTag = viewFindViewWithTag2;
        }
        if (viewFindViewWithTag instanceof LinearLayout) {
            LinearLayout linearLayout = (LinearLayout) viewFindViewWithTag;
            int childCount = linearLayout.getChildCount();
            for (int i10 = 0; i10 < childCount; i10++) {
                View childAt = linearLayout.getChildAt(i10);
                TextView textView = childAt instanceof TextView ? (TextView) childAt : null;
                if (textView != null) {
                    textView.setTextSize(2, z7 ? 10.0f : 11.0f);
                }
            }
        }
    }
}
