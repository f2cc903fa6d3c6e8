/*
 * Root vertical layout that pads itself by stored safe-area insets and paints a background strip
 * behind a tagged panel. Callers set the insets and chromeOwnedByParent, which take effect on the
 * next measure. The top padding is 0 when chromeOwnedByParent is set and safeTopInset otherwise;
 * the bottom padding is always safeBottomInset. Before the children draw, it fills the area from
 * the panel's top edge down to the layout's bottom with the dark background colour.
 */
package app.lordalix.ui;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;
import android.widget.LinearLayout;

import app.lordalix.MainActivity;

public final class ShellLayout extends LinearLayout {
    public static final int ACCENT_COLOR = Color.rgb(229, 9, 20);
    public static final int BACKGROUND_COLOR = Color.rgb(10, 10, 12);

    /**
     * Flag 1 is Paint.ANTI_ALIAS_FLAG.
     */
    public final Paint paint = new Paint(1);
    public int safeTopInset = 0;
    public int safeBottomInset = 0;
    public boolean chromeOwnedByParent = false;

    public ShellLayout(MainActivity activity) {
        super(activity);
        this.setOrientation(LinearLayout.VERTICAL);
        // Fixed left-to-right direction keeps child order and the left-based geometry in
        // dispatchDraw the same under right-to-left locales.
        this.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        this.paint.setColor(BACKGROUND_COLOR);
    }

    public final boolean getChromeOwnedByParent() {
        return this.chromeOwnedByParent;
    }

    public final int getSafeBottomInset() {
        return this.safeBottomInset;
    }

    public final int getSafeTopInset() {
        return this.safeTopInset;
    }

    @Override
    public final void dispatchDraw(Canvas canvas) {
        View row = this.findViewWithTag("live-main-row");
        View panel = this.findViewWithTag("half-width-panel");

        // Fill the area below the half-width panel with the background colour
        if (row != null && panel != null && panel.getWidth() > 0) {
            // panel's position is relative to row, so row's offsets are added: row at top 100 and
            // panel at top 40 gives a rectangle starting at y=140. The sum is correct only when
            // panel is a direct child of row and row is a direct child of this layout.
            int left = row.getLeft() + panel.getLeft();
            int top = row.getTop() + panel.getTop();

            canvas.drawRect(
                    (float) left,
                    (float) top,
                    (float) (left + panel.getWidth()),
                    (float) this.getHeight(),
                    this.paint
            );
        }

        // The strip is painted first, so the children draw over it.
        super.dispatchDraw(canvas);
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int top = this.chromeOwnedByParent ? 0 : this.safeTopInset;
        // setPadding is called only when a value differs, and the new padding is already used by
        // the super.onMeasure call that follows.
        if (this.getPaddingTop() != top || this.getPaddingBottom() != this.safeBottomInset) {
            this.setPadding(0, top, 0, this.safeBottomInset);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public final void setChromeOwnedByParent(boolean chromeOwnedByParent) {
        this.chromeOwnedByParent = chromeOwnedByParent;
    }

    /**
     * The setters only store values and do not request a layout, so new insets apply at the next
     * measure pass.
     */
    public final void setSafeBottomInset(int bottom) {
        this.safeBottomInset = bottom;
    }

    public final void setSafeTopInset(int top) {
        this.safeTopInset = top;
    }
}
