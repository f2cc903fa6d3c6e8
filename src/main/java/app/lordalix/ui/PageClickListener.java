package app.lordalix.ui;

import android.view.View;
import android.widget.HorizontalScrollView;

/**
 * Page arrow of a horizontal strip (kind 1: the episode row of the details page): a click scrolls
 * the strip by one visible width in direction (-1 back, +1 forward).
 */
public final class PageClickListener implements View.OnClickListener {
    public final int direction;
    public final int kind;
    public final Object target;

    public PageClickListener(int direction, int kind, Object target) {
        this.direction = direction;
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onClick(View view) {
        HorizontalScrollView strip = (HorizontalScrollView) this.target;
        int page = strip.getWidth() - strip.getPaddingLeft() - strip.getPaddingRight();
        if (page <= 0) {
            return;
        }
        strip.smoothScrollBy(this.direction * page, 0);
    }
}
