/*
 * A LinearLayout that measures itself to an exact width and height, using only a fixed fraction of
 * the offered width in landscape.
 */
package app.lordalix.ui;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

public final class ScaledLinearLayout extends LinearLayout {
    public ScaledLinearLayout(Context context) {
        super(context);
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = View.MeasureSpec.getSize(widthMeasureSpec);
        boolean landscape = getResources().getConfiguration().orientation == 2;
        if (landscape) {
            // In landscape only a fixed share of the width is used
            size = Math.max(1, (int) (size * 0.40679243F));
        } else {
            size = Math.max(1, size);
        }
        // Both specs are rebuilt as EXACTLY, so children see fixed bounds whatever mode the parent
        // passed.
        super.onMeasure(View.MeasureSpec.makeMeasureSpec(size, 1073741824), View.MeasureSpec.makeMeasureSpec(View.MeasureSpec.getSize(heightMeasureSpec), 1073741824));
    }
}
