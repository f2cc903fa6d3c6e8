/*
 * Vertical layout that turns the inset rectangle kept in systemInsets into padding and margins for
 * itself and its children. InsetsListener stores new insets and calls applyInsets, and every
 * measure pass calls it again after choosing a mode. In the normal mode the layout pads its own
 * top and bottom by the insets unless hideTopChrome is set. In overlay mode, which applies only
 * with exactly two children, the first child is drawn raised over the top of the second, and the
 * second fills the whole layout. Both setters request a new layout only when the flag actually
 * changes.
 */
package app.lordalix.ui;

import android.content.res.Resources;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import app.lordalix.MainActivity;

import kotlin.text.StringsKt;

public final class InsetLinearLayout extends LinearLayout {
    /**
     * When true in the normal mode, drops the layout's top and bottom padding and the side margins
     * of ordinary children, so content reaches the screen edges.
     */
    public boolean hideTopChrome;
    /**
     * Switches to the two-child overlay layout; it has no effect when the child count is not
     * exactly two.
     */
    public boolean overlayLiveNavigation;
    /**
     * Inset sizes in pixels, replaced as a whole by InsetsListener; the rectangle starts empty, so
     * all offsets are zero until insets arrive.
     */
    public Rect systemInsets = new Rect();

    public InsetLinearLayout(MainActivity mainActivity) {
        super(mainActivity);
        setOrientation(VERTICAL);
        setBackgroundColor(-16119284);
        setOnApplyWindowInsetsListener(new InsetsListener(this));
    }

    /**
     * Navigation children, recognised by their tag, get the side insets as padding, and the top
     * inset as well only in overlay mode. Every other child gets the side insets as left and right
     * margins, or zero margins when hideTopChrome is set. Children whose layout params have no
     * margins are left alone.
     */
    public final void applyInsets() {
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View childAt = getChildAt(i);
            Object tag = childAt.getTag();
            String str;
            if (tag != null) {
                str = tag.toString();
            } else {
                str = null;
            }
            // A child without a tag is treated as having an empty tag, so it never matches a
            // navigation tag and takes the margin path.
            if (str == null) {
                str = "";
            }
            if (StringsKt.endsWith(str, "-main-nav", false) || str.equals("playback-nav") || str.equals("vod-header")) {
                int i2 = 0;
                if (this.overlayLiveNavigation) {
                    i2 = this.systemInsets.top;
                }
                // Values are written only when they differ, because onMeasure calls this method
                // and unconditional setPadding or setLayoutParams calls would keep requesting
                // fresh layouts.
                if (childAt.getPaddingLeft() != this.systemInsets.left || childAt.getPaddingTop() != i2 || childAt.getPaddingRight() != this.systemInsets.right || childAt.getPaddingBottom() != 0) {
                    Rect rect = this.systemInsets;
                    childAt.setPadding(rect.left, i2, rect.right, 0);
                }
            } else {
                ViewGroup.LayoutParams layoutParams = childAt.getLayoutParams();
                MarginLayoutParams marginLayoutParams = layoutParams instanceof MarginLayoutParams ? (MarginLayoutParams) layoutParams : null;
                if (marginLayoutParams != null) {
                    int i3 = this.hideTopChrome ? 0 : this.systemInsets.left;
                    int i4;
                    if (this.hideTopChrome) {
                        i4 = 0;
                    } else {
                        i4 = this.systemInsets.right;
                    }
                    if (marginLayoutParams.leftMargin != i3 || marginLayoutParams.rightMargin != i4) {
                        marginLayoutParams.leftMargin = i3;
                        marginLayoutParams.rightMargin = i4;
                        childAt.setLayoutParams(marginLayoutParams);
                    }
                }
            }
        }
    }

    public final boolean getHideTopChrome() {
        return this.hideTopChrome;
    }

    public final boolean getOverlayLiveNavigation() {
        return this.overlayLiveNavigation;
    }

    @Override
    public final void onLayout(boolean changed, int l2, int t2, int r2, int b2) {
        if (!this.overlayLiveNavigation || getChildCount() != 2) {
            super.onLayout(changed, l2, t2, r2, b2);
            return;
        }
        View contentView = getChildAt(0);
        if (contentView.getVisibility() != GONE) {
            int measuredHeight = contentView.getMeasuredHeight();
            contentView.layout(0, 0, getWidth(), measuredHeight);
        }
        View navView = getChildAt(1);
        int height = getHeight();
        navView.layout(0, 0, getWidth(), height);
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // In overlay mode the layout drops its own padding, and the children handle the insets
        // instead.
        if (this.overlayLiveNavigation && getChildCount() == 2) {
            int widthSize = View.MeasureSpec.getSize(widthMeasureSpec);
            int heightSize = View.MeasureSpec.getSize(heightMeasureSpec);
            View contentView = getChildAt(0);
            View navView = getChildAt(1);
            if (getPaddingTop() != 0 || getPaddingBottom() != 0) {
                setPadding(0, 0, 0, 0);
            }
            applyInsets();
            Resources resources = getResources();
            float f = resources.getDisplayMetrics().density;
            // Raising the first child by 2 dp of elevation, e.g. 5.25 px at density 2.625, draws
            // it above the second child that it overlaps.
            contentView.setTranslationZ(f * 2);
            if (contentView.getVisibility() != GONE) {
                ViewGroup.LayoutParams layoutParams = contentView.getLayoutParams();
                // 1073741824 is MeasureSpec.EXACTLY, so the first child gets exactly its declared
                // height plus the top inset, e.g. 120 + 48 = 168 px; the second child is measured
                // with the parent's full specs.
                int makeMeasureSpec = View.MeasureSpec.makeMeasureSpec(layoutParams.height + this.systemInsets.top, 1073741824);
                contentView.measure(widthMeasureSpec, makeMeasureSpec);
            }
            navView.measure(widthMeasureSpec, heightMeasureSpec);
            setMeasuredDimension(widthSize, heightSize);
            return;
        }
        // Clears the elevation left over from overlay mode so the first child returns to the
        // normal drawing order.
        if (getChildCount() > 0 && getChildAt(0).getTranslationZ() != 0.0f) {
            getChildAt(0).setTranslationZ(0.0f);
        }
        int i = 0;
        int top;
        // Example: with a top inset of 48 and a bottom inset of 24, the layout gets padding (0,
        // 48, 0, 24); with hideTopChrome it gets no padding at all.
        if (this.hideTopChrome) {
            top = 0;
        } else {
            top = this.systemInsets.top;
        }
        if (!this.hideTopChrome) {
            i = this.systemInsets.bottom;
        }
        if (getPaddingLeft() != 0 || getPaddingTop() != top || getPaddingRight() != 0 || getPaddingBottom() != i) {
            setPadding(0, top, 0, i);
        }
        applyInsets();
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public final void setHideTopChrome(boolean value) {
        if (this.hideTopChrome == value) {
            return;
        }
        this.hideTopChrome = value;
        requestLayout();
    }

    public final void setOverlayLiveNavigation(boolean value) {
        if (this.overlayLiveNavigation == value) {
            return;
        }
        this.overlayLiveNavigation = value;
        requestLayout();
    }
}
