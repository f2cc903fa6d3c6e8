/*
 * Sets the same text size on a title view and a subtitle view when run.
 */
package app.lordalix.ui;

import android.util.TypedValue;
import android.widget.TextView;

public final class TextSizeUpdater2 implements Runnable {
    public final TextView titleView;
    public final float textSize;
    public final TextView subtitleView;

    public TextSizeUpdater2(TextView titleView, float textSize, TextView subtitleView) {
        this.titleView = titleView;
        this.textSize = textSize;
        this.subtitleView = subtitleView;
    }

    @Override
    public final void run() {
        float size = textSize;
        // COMPLEX_UNIT_PX treats textSize as raw pixels rather than scaled sp, so callers must
        // pass a pixel value.
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        subtitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }
}
