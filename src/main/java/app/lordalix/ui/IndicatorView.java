/*
 * Filter label for a SearchPage. The paint is prepared once with the page's accent colour, and
 * each draw compares the owner's current selectedFilter with this view's key.
 */
package app.lordalix.ui;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.widget.TextView;

import app.lordalix.MainActivity;

/** Text label that draws an underline while its key is the owner's selected filter. */
public final class IndicatorView extends TextView {
    public final SearchPage owner;
    public final String key;
    public final Paint paint;

    public IndicatorView(SearchPage owner, String key, MainActivity context) {
        super(context);

        this.owner = owner;
        this.key = key;
        Paint paint = new Paint();
        paint.setColor(SearchPage.ACCENT_COLOR);
        this.paint = paint;
    }

    @Override public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (kotlin.jvm.internal.Intrinsics.areEqual(owner.selectedFilter, key)) {
            // The bar spans the width less owner.dp(6.0f) at each end and covers the bottom
            // owner.dp(2.0f) of the height. A null selectedFilter never matches a non-null key.
            canvas.drawRect(owner.dp(6.0f), (float) getHeight() - owner.dp(2.0f), (float) (getWidth() - owner.dp(6.0f)), (float) getHeight(), paint);
        }
    }
}
