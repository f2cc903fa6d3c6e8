/*
 * Bottom overlay for channel zapping. It shows optional typed digits, the channel name, a "now"
 * row with pill, start time and title, a thin progress bar for the current programme, and a "next"
 * row. The constructor builds and tags every child, lays them out vertically over a
 * transparent-to-dark gradient and sets text sizes. bind fills the views from a GuidePair, posts
 * the progress resize and composes one spoken content description. Pill text size is recomputed
 * whenever the banner's size changes.
 */
package app.lordalix.ui;

import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.lordalix.MainActivity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import kotlin.Result;
import kotlin.collections.CollectionsKt;
import kotlin.text.StringsKt;

public final class ZapBannerView extends LinearLayout {
    /**
     * Colors are set once in the static block. The now pill shares LiveEpgPanel's accent color.
     */
    public static final int NEXT_PILL_COLOR;
    public static final int NOW_PILL_COLOR;
    public static final int TIME_COLOR;
    public static final int TITLE_COLOR;
    public static final int TRANSPARENT_COLOR;
    public static final int gradientEndColor;
    public static final int gradientMidColor;
    public final TextView digitsView;
    public final FrameLayout progressView;
    public final View progressFill;
    public final TextView nameView;
    public final LinearLayout nextRow;
    public final SimpleDateFormat timeFormat;
    public final TextView nowPillView;
    public final TextView nowTimeView;
    public final TextView nowTitleView;
    public final TextView nextPillView;
    public final TextView nextTimeView;
    public final TextView nextTitleView;

    /**
     * The pill labels are written from nowLabel and nextLabel only once, in the constructor.
     * Changing these fields later affects only the text and content description that bind
     * produces.
     */
    public String noInfoText;
    public String nowLabel;
    public String nextLabel;

    static {
        int i = LiveEpgPanel.accentColor;
        NOW_PILL_COLOR = i;
        NEXT_PILL_COLOR = Color.argb(173, 77, 166, 240);
        TITLE_COLOR = Color.rgb(236, 236, 242);
        TIME_COLOR = Color.rgb(169, 169, 178);
        TRANSPARENT_COLOR = Color.argb(0, 0, 0, 0);
        gradientMidColor = Color.argb(140, 10, 10, 12);
        gradientEndColor = Color.argb(229, 5, 5, 7);
    }

    public ZapBannerView(MainActivity mainActivity) {
        super(mainActivity);
        this.timeFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
        // The boolean picks a bold typeface. Name, digits, pills, now time and now title are bold;
        // the next time and title are not.
        TextView createTextView = createTextView(-1, true);
        createTextView.setTag("zap-name");
        this.nameView = createTextView;
        TextView createTextView2 = createTextView(-1896418, true);
        createTextView2.setTag("zap-digits");
        // 8 is GONE, so the digits take no space until bind receives a non-empty digit string.
        createTextView2.setVisibility(8);
        this.digitsView = createTextView2;
        TextView createTextView3 = createTextView(-1, true);
        createTextView3.setTag("zap-now-pill");
        this.nowPillView = createTextView3;
        int i = TIME_COLOR;
        TextView createTextView4 = createTextView(i, true);
        createTextView4.setTag("zap-now-time");
        this.nowTimeView = createTextView4;
        int i2 = TITLE_COLOR;
        TextView createTextView5 = createTextView(i2, true);
        createTextView5.setTag("zap-now-title");
        this.nowTitleView = createTextView5;
        TextView createTextView6 = createTextView(-1, true);
        createTextView6.setTag("zap-next-pill");
        this.nextPillView = createTextView6;
        TextView createTextView7 = createTextView(i, false);
        createTextView7.setTag("zap-next-time");
        this.nextTimeView = createTextView7;
        TextView createTextView8 = createTextView(i, false);
        createTextView8.setTag("zap-next-title");
        this.nextTitleView = createTextView8;
        FrameLayout frameLayout = new FrameLayout(mainActivity);
        frameLayout.setTag("zap-progress");
        GradientDrawable gradientDrawable = new GradientDrawable();
        // The track is a translucent white fill. progressFill sits inside it and is the only part
        // that shows progress.
        gradientDrawable.setColor(Color.argb(60, 255, 255, 255));
        frameLayout.setBackground(gradientDrawable);
        this.progressView = frameLayout;
        View view = new View(mainActivity);
        GradientDrawable gradientDrawable2 = new GradientDrawable();
        gradientDrawable2.setColor(-1896418);
        view.setBackground(gradientDrawable2);
        this.progressFill = view;
        LinearLayout linearLayout = new LinearLayout(mainActivity);
        linearLayout.setOrientation(0);
        linearLayout.setGravity(16);
        linearLayout.setTag("zap-now-row");
        LinearLayout linearLayout2 = new LinearLayout(mainActivity);
        linearLayout2.setOrientation(0);
        linearLayout2.setGravity(16);
        linearLayout2.setTag("zap-next-row");
        this.nextRow = linearLayout2;
        this.noInfoText = "No programme information";
        this.nowLabel = "NOW";
        this.nextLabel = "NEXT";
        setTag("zap-banner");
        setOrientation(1);
        // Gravity 80 is bottom, so the rows stack toward the lower edge of whatever height the
        // banner gets.
        setGravity(80);
        setFocusable(false);
        // Mode 4 hides all descendants from accessibility services, so the banner is announced
        // only through the content description built in bind.
        setImportantForAccessibility(4);
        GradientDrawable.Orientation orientation = GradientDrawable.Orientation.TOP_BOTTOM;
        int[] iArr = new int[3];
        iArr[0] = TRANSPARENT_COLOR;
        iArr[1] = gradientMidColor;
        iArr[2] = gradientEndColor;
        // The three stops run top to bottom, from fully transparent to darker, so text near the
        // bottom stays legible over video.
        setBackground(new GradientDrawable(orientation, iArr));
        float f = getResources().getDisplayMetrics().density;
        PlaylistUtil.styleBadge(createTextView3, NOW_PILL_COLOR, f, 11.0f);
        PlaylistUtil.styleBadge(createTextView6, NEXT_PILL_COLOR, f, 11.0f);
        createTextView3.setText(this.nowLabel);
        createTextView6.setText(this.nextLabel);
        // The fill starts at zero width, anchored to the start edge (8388611). ResizeRunnable,
        // posted from bind, sets its real width.
        frameLayout.addView(view, new FrameLayout.LayoutParams(0, -1, 8388611));
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-2, -2);
        layoutParams.setMarginEnd(dp(7));
        linearLayout.addView(createTextView3, layoutParams);
        LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(-2, -2);
        layoutParams2.setMarginEnd(dp(8));
        linearLayout.addView(createTextView4, layoutParams2);
        // Weight 1 with zero width lets the title take all the space left after the pill and time,
        // and ellipsize when it overflows.
        linearLayout.addView(createTextView5, new LinearLayout.LayoutParams(0, -2, 1.0f));
        LinearLayout.LayoutParams layoutParams3 = new LinearLayout.LayoutParams(-2, -2);
        layoutParams3.setMarginEnd(dp(7));
        linearLayout2.addView(createTextView6, layoutParams3);
        LinearLayout.LayoutParams layoutParams4 = new LinearLayout.LayoutParams(-2, -2);
        layoutParams4.setMarginEnd(dp(8));
        linearLayout2.addView(createTextView7, layoutParams4);
        linearLayout2.addView(createTextView8, new LinearLayout.LayoutParams(0, -2, 1.0f));
        addView(createTextView2, new LinearLayout.LayoutParams(-2, -2));
        LinearLayout.LayoutParams layoutParams5 = new LinearLayout.LayoutParams(-1, -2);
        layoutParams5.topMargin = dp(2);
        addView(createTextView, layoutParams5);
        LinearLayout.LayoutParams layoutParams6 = new LinearLayout.LayoutParams(-1, -2);
        layoutParams6.topMargin = dp(8);
        addView(linearLayout, layoutParams6);
        // The progress track is a fixed 3 dp high and spans the full width.
        LinearLayout.LayoutParams layoutParams7 = new LinearLayout.LayoutParams(-1, dp(3));
        layoutParams7.topMargin = dp(6);
        addView(frameLayout, layoutParams7);
        LinearLayout.LayoutParams layoutParams8 = new LinearLayout.LayoutParams(-1, -2);
        layoutParams8.topMargin = dp(8);
        addView(linearLayout2, layoutParams8);
        // The first call runs before layout while the width is still 0, so the pill starts at 11sp
        // until onSizeChanged runs it again.
        updateTextSizes();
    }

    /**
     * Resets padding and every text size, mostly fixed sp values. Only the now pill depends on the
     * current width.
     */
    public final void updateTextSizes() {
        int dp = dp(32);
        setPadding(dp, dp(28), dp, dp(14));
        this.nameView.setTextSize(2, 20.0f);
        this.digitsView.setTextSize(2, 22.0f);
        this.nowTitleView.setTextSize(2, 15.0f);
        this.nowTimeView.setTextSize(2, 15.0f);
        this.nextTitleView.setTextSize(2, 13.0f);
        this.nextTimeView.setTextSize(2, 13.0f);
        int width = getWidth();
        float f = getResources().getDisplayMetrics().density;
        // Narrow screens get a smaller pill label
        float f2 = 10.0f;
        // A laid-out width below 480 dp gives a 10sp now pill. Zero width (not yet measured) or
        // wider screens give 11sp. For example, 1080px at density 3 is 360 dp, which gives 10sp.
        if (!(width > 0 && width / f < 480.0f)) {
            f2 = 11.0f;
        }
        this.nowPillView.setTextSize(2, f2);
        // f2 minus one is 9 or 10, so the 11 floor sets the next pill to 11sp in both cases.
        float f3 = f2 - 1.0f;
        if (f3 < 11.0f) {
            f3 = 11.0f;
        }
        this.nextPillView.setTextSize(2, f3);
    }

    public final int dp(int i) {
        // The value is truncated, not rounded, and never drops below 1px. At density 2.75, dp(7)
        // is 19 and dp(0) is 1.
        int i2 = (int) (getResources().getDisplayMetrics().density * i);
        if (i2 < 1) {
            return 1;
        }
        return i2;
    }

    /**
     * Takes epoch seconds, multiplies by 1000 for Date, and formats as HH:mm in the default locale
     * and time zone. It returns an empty string if formatting throws.
     */
    public final String formatTime(long j) {
        Object result;
        try {
            result = this.timeFormat.format(new Date(j * 1000));
        } catch (Throwable th) {
            result = new Result.Failure(th);
        }
        if (result instanceof Result.Failure) {
            result = "";
        }
        return (String) result;
    }

    /**
     * str holds the typed channel digits. guideNowNext may be null, which empties both programme
     * rows and hides the progress bar.
     */
    public final void bind(CharSequence title, GuidePair guideNowNext, String str) {
        TextView digitsView = this.digitsView;
        if (str != null && str.length() != 0) {
            digitsView.setVisibility(0);
            digitsView.setText(str);
        } else {
            digitsView.setVisibility(8);
            digitsView.setText("");
        }
        TextView nameView = this.nameView;
        nameView.setText(title);
        Program nowProgram = guideNowNext != null ? guideNowNext.now : null;
        TextView nowTimeView = this.nowTimeView;
        String formatTime = nowProgram != null ? formatTime(nowProgram.startEpochSeconds) : null;
        if (formatTime == null) {
            formatTime = "";
        }
        nowTimeView.setText(formatTime);
        CharSequence nowTimeText = nowTimeView.getText();
        // The time is hidden when it is empty, and hidden again below whenever the current
        // programme has no usable title.
        nowTimeView.setVisibility((nowTimeText == null || nowTimeText.length() == 0) ? 8 : 0);
        String nowTitle;
        // A blank title counts as missing. In that case the noInfoText placeholder is shown and
        // the now pill is hidden.
        if (nowProgram == null || (nowTitle = nowProgram.title) == null || StringsKt.isBlank(nowTitle)) {
            nowTitle = null;
        }
        TextView nowTitleView = this.nowTitleView;
        nowTitleView.setText(nowTitle != null ? nowTitle : this.noInfoText);
        this.nowPillView.setVisibility(nowTitle != null ? 0 : 8);
        if (nowTitle == null) {
            nowTimeView.setVisibility(8);
        }
        // Elapsed share of the current programme, in thousandths clamped to 0..1000
        float f = 0.0f;
        // For example, start 1000, end 4600 and now 2800 give (1800 / 3600) × 1000 = 500, so f =
        // 0.5. An end at or before the start gives 0. Times outside the programme clamp to 0 or
        // 1000.
        if (nowProgram != null) {
            long currentTimeMillis = System.currentTimeMillis() / 1000;
            long j = nowProgram.endEpochSeconds;
            long j2 = nowProgram.startEpochSeconds;
            int i2;
            if (j <= j2) {
                i2 = 0;
            } else {
                double start = j2;
                double progress = (currentTimeMillis - start) / (j - start) * 1000;
                if (progress < 0.0) {
                    progress = 0.0;
                } else if (progress > 1000.0) {
                    progress = 1000.0;
                }
                i2 = (int) progress;
            }
            f = i2 / 1000.0f;
        }
        View progressView = this.progressView;
        // The resize is posted so that it runs after layout, when the track's width is known.
        progressView.post(new ResizeRunnable(this, f));
        // 4 is INVISIBLE, so the bar keeps its space even without a current programme and the rows
        // below do not shift.
        progressView.setVisibility(nowProgram != null ? 0 : 4);
        Program nextProgram = guideNowNext != null ? guideNowNext.next : null;
        TextView nextTitleView = this.nextTitleView;
        TextView nextTimeView = this.nextTimeView;
        LinearLayout nextRow2 = this.nextRow;
        // Without a next programme the whole row is GONE, and its old text is left in place but
        // not shown.
        if (nextProgram == null) {
            nextRow2.setVisibility(8);
        } else {
            nextRow2.setVisibility(0);
            nextTimeView.setText(formatTime(nextProgram.startEpochSeconds));
            nextTitleView.setText(nextProgram.title);
        }
        CharSequence nameText = nameView.getText();
        String nameString = nameText != null ? nameText.toString() : null;
        String nowLabelText = nowTitle != null ? this.nowLabel : null;
        CharSequence text2 = nowTimeView.getText();
        String nowTimeString;
        // The now time is spoken only when there is a now title, matching its visibility.
        if (text2 == null || (nowTimeString = text2.toString()) == null || nowTitle == null) {
            nowTimeString = null;
        }
        CharSequence text3 = nowTitleView.getText();
        String nowTitleText;
        // Read from the view, so when there is no title the placeholder text is spoken instead.
        if (text3 == null || (nowTitleText = text3.toString()) == null || StringsKt.isBlank(nowTitleText)) {
            nowTitleText = null;
        }
        String nextLabelText = nextProgram != null ? this.nextLabel : null;
        CharSequence text4;
        String nextTimeString;
        if (nextProgram != null && (text4 = nextTimeView.getText()) != null) {
            nextTimeString = text4.toString();
        } else {
            nextTimeString = null;
        }
        String nextTitleString;
        if (nextProgram != null) {
            CharSequence text5 = nextTitleView.getText();
            nextTitleString = text5 != null ? text5.toString() : null;
        } else {
            nextTitleString = null;
        }
        // Null parts are dropped and the rest are joined with ". ". A limit of -1 means nothing is
        // cut. Example: "12. News. NOW. 20:00. Evening report. NEXT. 21:00. Film".
        setContentDescription(CollectionsKt.joinToString(CollectionsKt.listOfNotNull(new String[]{str, nameString, nowLabelText, nowTimeString, nowTitleText, nextLabelText, nextTimeString, nextTitleString}), ". ", "", "", -1, "...", null));
    }

    /**
     * Every label is one line that ends in an ellipsis when too long, vertically centred (gravity
     * 16), with font padding off so rows stay compact.
     */
    public final TextView createTextView(int i, boolean z) {
        TextView textView = new TextView(getContext());
        textView.setTextColor(i);
        textView.setGravity(16);
        textView.setSingleLine(true);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        textView.setIncludeFontPadding(false);
        textView.setTypeface(z ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
        return textView;
    }

    @Override
    public final void onSizeChanged(int i, int i2, int i3, int i4) {
        super.onSizeChanged(i, i2, i3, i4);
        // The now pill size depends on the width, so it has to be recomputed after every resize.
        updateTextSizes();
    }
}
