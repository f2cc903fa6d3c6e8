/*
 * Vertical card showing a poster image above a two-line title. In TV layout it also has a small
 * accent bar under the title. The layout flags of the AppHost passed in decide its styling,
 * padding and poster aspect ratio. onMeasure sets the poster frame's height from the measured
 * width on every pass. Focus styling is handed to a FocusHighlightListener.
 */
package app.lordalix.ui;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public final class PosterCardView extends LinearLayout {
    public final AppHost host;
    public final ImageView poster;
    public final TextView title;
    public final View focusMark;
    public final FrameLayout posterFrame;

    public PosterCardView(AppHost host) {
        super(host.getContext());
        this.host = host;
        ImageView imageView = new ImageView(getContext());
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setBackgroundColor(Color.rgb(28, 29, 34));
        // Value 2 marks the poster as not important for accessibility, so screen readers skip the
        // image and read the title instead.
        imageView.setImportantForAccessibility(2);
        this.poster = imageView;
        // TV layout takes a ready-made title view from the host and leaves its styling unchanged.
        // Other layouts get a plain TextView styled here.
        TextView titleView = host.tvLayout ? host.createTitleView() : new TextView(getContext());
        if (!host.tvLayout) {
            titleView.setTextColor(host.textColor);
            titleView.setTextSize(13.0f);
            titleView.setEllipsize(TextUtils.TruncateAt.END);
            titleView.setLines(2);
        }
        this.title = titleView;
        View view = null;
        if (host.tvLayout) {
            View view2 = new View(getContext());
            view2.setTag("vod-poster-focus-mark");
            view2.setBackgroundColor(host.accentColor);
            // Value 4 is INVISIBLE, so the bar keeps its space in the layout while hidden and the
            // card does not shift when it shows on focus.
            view2.setVisibility(4);
            view2.setImportantForAccessibility(2);
            view = view2;
        }
        this.focusMark = view;
        FrameLayout frameLayout = new FrameLayout(getContext());
        if (host.tvLayout) {
            // Clipping to the RoundedOutline rounds the poster's corners in TV layout. Otherwise
            // the frame holds the poster the same way.
            frameLayout.setClipToOutline(true);
            frameLayout.setOutlineProvider(new RoundedOutline(host, 1));
            frameLayout.addView(this.poster, new FrameLayout.LayoutParams(-1, -1));
        } else {
            frameLayout.addView(this.poster, new FrameLayout.LayoutParams(-1, -1));
        }
        this.posterFrame = frameLayout;
        setOrientation(1);
        int dp = host.compact ? host.dp(2) : host.dp(4);
        // Worked cases: a compact card gets 2dp on the sides, a top of 0 on TV or 2dp otherwise,
        // and a 2dp bottom. A non-compact phone card gets 4dp sides, a 4dp top and a 6dp bottom. A
        // non-compact TV card gets 4dp sides and no top or bottom padding.
        setPadding(dp, host.tvLayout ? 0 : dp, dp, host.compact ? host.dp(2) : !host.tvLayout ? host.dp(6) : 0);
        setFocusable(true);
        setClickable(true);
        // The height of 1 is a placeholder, which onMeasure replaces before the real measurement.
        addView(this.posterFrame, new LinearLayout.LayoutParams(-1, 1));
        addView(this.title, new LinearLayout.LayoutParams(-1, -2));
        if (this.focusMark != null) {
            addView(this.focusMark, new LinearLayout.LayoutParams(host.dp(28), host.dp(2)));
        }
        // Kind 9 of FocusHighlightListener works on this card, as the existing comment on getCard
        // notes.
        setOnFocusChangeListener(new FocusHighlightListener(host, this, 9));
    }

    @Override // android.widget.LinearLayout, android.view.ViewGroup, android.view.View
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int contentWidth = View.MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        // Clamped to at least 1 so a zero or negative spec cannot give a poster with no height.
        if (contentWidth < 1) {
            contentWidth = 1;
        }
        // For a content width of 300px, TV layout gives a height of 375 (5:4) and other layouts
        // give 400 (4:3). Integer division rounds down.
        this.posterFrame.getLayoutParams().height = this.host.tvLayout ? (contentWidth * 5) / 4 : (contentWidth * 4) / 3;
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /** The card itself (FocusHighlightListener kind 9 sets its foreground). */
    public final PosterCardView getCard() {
        return this;
    }
}
