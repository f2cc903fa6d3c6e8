/*
 * Layout listener that does one of two jobs, chosen by mode. Mode 0 hands the layout to
 * MainActivity.applyPaneSizing with a LinearLayout and two Ref.ObjectRef holders. Any other mode
 * resizes three TextViews so that their combined text fits the width of the view being laid out.
 * The Object fields are cast per mode, so callers must pass a MainActivity and ObjectRefs for mode
 * 0, and a PlaylistPanel and three TextViews otherwise.
 */
package app.lordalix.ui;

import android.text.TextPaint;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.lordalix.MainActivity;

import java.util.Iterator;

import kotlin.collections.ArraysKt;
import kotlin.jvm.internal.Ref;
public final class LayoutChangeHandler implements View.OnLayoutChangeListener {
    public final int mode; /* 0 = pane sizing, otherwise label text fitting */
    /**
     * Either a MainActivity or a PlaylistPanel, depending on mode. It is only read through casts.
     */
    public final Object activity;
    public final View view;
    public final Object secondView;
    public final Object thirdView;

    public LayoutChangeHandler(Object activity, View view, Object secondView, Object thirdView, int i) {
        this.mode = i;
        this.activity = activity;
        this.view = view;
        this.secondView = secondView;
        this.thirdView = thirdView;
        return;
    }

    @Override
    public final void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        boolean hasWidth;
        switch (mode) {
            case 0:
                MainActivity.applyPaneSizing((MainActivity) this.activity, (LinearLayout) this.view, (Ref.ObjectRef) this.secondView, (Ref.ObjectRef) this.thirdView);
                return;
            default:
                // Skips the pass while the view has no width yet. A later layout with a positive
                // width runs the fitting.
                if (v.getWidth() <= 0) {
                    hasWidth = false;
                } else {
                    hasWidth = true;
                }
                if (hasWidth) {
                    // Shrinks the 22sp text size so that the three labels fit the width together.
                    float available = v.getWidth() - ((View) secondView).getPaddingLeft() - ((View) secondView).getPaddingRight();
                    // Unit 2 is TypedValue.COMPLEX_UNIT_SP, so the starting size is 22sp converted
                    // to pixels with the panel activity's display metrics.
                    float desired = TypedValue.applyDimension(2, 22.0f, ((PlaylistPanel) activity).activity.getResources().getDisplayMetrics());
                    TextView[] labels = new TextView[3];
                    TextView textView = (TextView) view;
                    labels[0] = textView;
                    TextView textView2 = (TextView) secondView;
                    labels[1] = textView2;
                    TextView textView3 = (TextView) thirdView;
                    labels[2] = textView3;
                    Iterator iterator = ArraysKt.asList(labels).iterator();
                    double totalWidth = 0.0;
                    while (iterator.hasNext()) {
                        TextView it = (TextView) iterator.next();
                        // Copies each label's paint so that the trial text size never changes the
                        // label itself.
                        TextPaint paint = new TextPaint(it.getPaint());
                        paint.setTextSize(desired);
                        totalWidth += (double) paint.measureText(it.getText().toString());
                    }
                    // Adds a 2% margin to the measured sum.
                    float requiredWidth = (float) totalWidth * 1.02f;
                    if (requiredWidth > available) {
                        // Scales the size in proportion to the overflow. For 44px desired, 550px
                        // available and 1100px required, the new size is 44 * 550 / 1100 = 22px.
                        // When the text already fits, the full 22sp is kept, so the labels grow
                        // back on wider layouts.
                        desired = desired * available / requiredWidth;
                    }
                    // Compares only the first label's current size and skips changes of half a
                    // pixel or less. This stops the relayout caused by setting the size from
                    // posting the same update again. Posting defers the change until after this
                    // layout pass.
                    if (Math.abs(textView.getTextSize() - desired) > 0.5f) {
                        v.post(new TextSizeUpdater(textView, desired, textView2, textView3));
                    }
                }
                return;
        }
    }
}
