/*
 * Shrinks the text of a shared list of TextViews so it fits the width this LinearLayout is
 * offered, recomputing the size on every measure pass before the normal LinearLayout measurement
 * runs. The list, the paddings, the base size and the reference width are all fixed at
 * construction.
 */
package app.lordalix.ui;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.lordalix.MainActivity;

import java.util.List;

public final class AutoScaleTextLayout extends LinearLayout {

    public final int sidePadding;
    public final int innerPadding;
    public final float baseTextSize;
    public final float scale;
    public final List textViews;
    public final float density;

    public AutoScaleTextLayout(MainActivity activity, int mainPadding, int cardPadding, float textScale, float tvScale, List sizeTextViews, float uiDensity) {
        super(activity);
        this.sidePadding = mainPadding;
        this.innerPadding = cardPadding;
        this.baseTextSize = textScale;
        this.scale = tvScale;
        this.textViews = sizeTextViews;
        this.density = uiDensity;
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Mode 0 is UNSPECIFIED, so with no width constraint the text sizes are left as they are.
        if (View.MeasureSpec.getMode(widthMeasureSpec) != 0) {
            // Usable width removes this view's own padding, the side and card paddings on both
            // sides, and an 8 dp margin; it is clamped to at least 1 px below.
            int width = View.MeasureSpec.getSize(widthMeasureSpec)
                    - getPaddingLeft()
                    - getPaddingRight()
                    - this.sidePadding * 2
                    - this.innerPadding * 2
                    - (int) (8 * this.density);
            float availableWidth = (float) (width < 1 ? 1 : width);
            float scaleFactor = this.scale;
            if (scaleFactor < 1.0f) scaleFactor = 1.0f;
            // Ratio of usable width to the reference width, capped at 1 so text only ever shrinks;
            // e.g. 540 px usable against a scale of 1080 gives 0.5, so a baseTextSize of 40
            // becomes 20 px.
            float scaleRatio = availableWidth / scaleFactor;
            if (scaleRatio > 1.0f) scaleRatio = 1.0f;
            float targetTextSize = this.baseTextSize * scaleRatio;
            for (TextView textView : (List<TextView>) textViews) {
                // Changes under 0.1 px are skipped, so repeated measure passes do not reset a size
                // that is already right.
                if (Math.abs(textView.getTextSize() - targetTextSize) > 0.1f) {
                    textView.setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX, targetTextSize);
                }
            }
        }
        // This runs after resizing, so the children are measured with the new text size.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
