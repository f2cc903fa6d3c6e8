/*
 * Applies one text size to the title, subtitle and detail views.
 */
package app.lordalix.ui;

import android.widget.TextView;

public final class TextSizeUpdater implements Runnable {
    public final TextView titleView;
    public final float textSize;
    public final TextView subtitleView;
    public final TextView detailView;

    public TextSizeUpdater(TextView titleView, float textSize, TextView subtitleView, TextView detailView) {
        this.titleView = titleView;
        this.textSize = textSize;
        this.subtitleView = subtitleView;
        this.detailView = detailView;
    }

    @Override
    public final void run() {
        TextView tv = this.titleView;
        float fontpt = this.textSize;
        // Unit 0 is TypedValue.COMPLEX_UNIT_PX, so textSize is taken as raw pixels with no scaling
        // for density or the user's font setting; for example, 42f gives 42 px on every screen.
        tv.setTextSize(0, fontpt);
        TextView textView = this.subtitleView;
        textView.setTextSize(0, fontpt);
        TextView textView2 = this.detailView;
        textView2.setTextSize(0, fontpt);
    }
}
