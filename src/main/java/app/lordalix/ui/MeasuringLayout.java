/*
 * LinearLayout that resizes particular children on each measure pass and then measures itself,
 * using one of two layouts chosen by kind. Kind 0 sets a ChannelDialog's side column to a quarter
 * of the width, clamped between 200 and 340 dp, and gives the content view a 16:9 height from that
 * column. It also adjusts the time header and the description when the available height is under
 * 420 dp. Other kinds measure a row of buttons and cap a HorizontalScrollView at half the
 * available width. Child params are changed before super.onMeasure, so the new sizes apply within
 * the same pass.
 */
package app.lordalix.ui;

import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import app.lordalix.MainActivity;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;
import kotlin.ranges.RangesKt;

public final class MeasuringLayout extends LinearLayout {
    public final KeyEvent.Callback host;
    public final Object contentHolder;
    public final Object sideHolder;
    public final int kind;
    @Override public void onMeasure(int widthSpec, int heightSpec) {
        switch (kind) {
            case 0 -> {
                // mode holds the available height in pixels, and height is true when that is below
                // dp(420).
                int mode = MeasureSpec.getSize(heightSpec);
                boolean height = mode < ((ChannelDialog) host).dp(420);
                ChannelDialog epgDialog = (ChannelDialog) host;
                int dp = epgDialog.dp(200);
                int dp2 = epgDialog.dp(340);
                // For example, a 1000 px width gives 250 px, which is then clamped between dp(200)
                // and dp(340).
                int size = RangesKt.coerceIn((int) (MeasureSpec.getSize(widthSpec) * 0.25f), dp, dp2);
                final LinearLayout linearLayout = (LinearLayout) ((Ref.ObjectRef) sideHolder).element;
                if (linearLayout == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("side");
                    throw null;
                }
                linearLayout.getLayoutParams().width = size;
                View view = (View) ((Ref.ObjectRef) contentHolder).element;
                if (view != null) {
                    ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                    if (layoutParams != null) {
                        final LinearLayout side = (LinearLayout) ((Ref.ObjectRef) sideHolder).element;
                        if (side == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("side");
                            throw null;
                        }
                        // 16:9 height taken from the side width minus its left padding; a size of
                        // 340 with padding 20 gives (320*9)/16 = 180.
                        layoutParams.height = ( (size - side.getPaddingLeft()) * 9) / 16;
                    }
                }
                View viewWithTag = findViewWithTag("epg-time-header");
                if (viewWithTag != null) {
                    ViewGroup.LayoutParams layoutParams = viewWithTag.getLayoutParams();
                    // The time header is 24 dp on short screens and 28 dp otherwise.
                    if (layoutParams != null) { layoutParams.height = ((ChannelDialog) host).dp(height ? 24 : 28); }
                }
                View description = ((ChannelDialog) host).descriptionView;
                if (description == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("description");
                    throw null;
                }
                // Description visibility follows the same short-height flag.
                description.setVisibility(height ? 8 : 0);
                super.onMeasure(widthSpec, heightSpec);
            }
            default -> {
                // The button row is measured first, with a height spec built from
                // MyListView.buttonHeight, so its measured width is known before the scroll view
                // is sized.
                int measureSpec = View.MeasureSpec.makeMeasureSpec(((MyListView) sideHolder).buttonHeight, 1073741824);
                LinearLayout linearLayout = (LinearLayout) host;
                linearLayout.measure(0, measureSpec);
                // The scroll view gets the smaller of the row width and half the available width;
                // a 900 px row in 1200 px gets 600.
                int mode2 = MeasureSpec.getSize(widthSpec);
                ((HorizontalScrollView) contentHolder).getLayoutParams().width = java.lang.Math.min(linearLayout.getMeasuredWidth(), mode2 / 2);
                super.onMeasure(widthSpec, heightSpec);
            }
        }
    }
    public MeasuringLayout(KeyEvent.Callback root,
                    Object side,
                    Object content,
                    MainActivity context,
                    int kind) {
        super(context);
        this.kind = kind;
        this.host = root;
        this.sideHolder = side;
        this.contentHolder = content;
    }
}
