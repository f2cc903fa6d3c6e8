/*
 * RecyclerView decoration with two modes set by the constructor. The ListEditorDialog constructor
 * sets kind 0, which spaces items in a two-column grid; the no-argument constructor sets kind 1,
 * which draws a one-pixel line under each child. Each override acts only in its own kind, so kind
 * 0 draws nothing and kind 1 keeps the default offsets. payload holds the dialog in kind 0 and the
 * Paint in kind 1.
 */
package app.lordalix.ui;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import kotlin.jvm.internal.Intrinsics;

public final class ItemSpacingDecoration extends RecyclerView.ItemDecoration {
    public final int kind;
    public final Object payload;

    public ItemSpacingDecoration(ListEditorDialog listEditorDialog) {
        this.kind = 0;
        this.payload = listEditorDialog;
    }

    @Override
    public final void getItemOffsets(Rect out, View view, RecyclerView recyclerView, RecyclerView.State state) {
        switch (this.kind) {
            case 0:
                Intrinsics.checkNotNullParameter(out, "out");
                Intrinsics.checkNotNullParameter(view, "view");
                Intrinsics.checkNotNullParameter(recyclerView, "parent");
                Intrinsics.checkNotNullParameter(state, "state");
                RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(view);
                // Two columns: each item gets spacing on its inner side
                int column = (holder != null ? holder.getAbsoluteAdapterPosition() : -1) % 2;
                ListEditorDialog listEditorDialog = (ListEditorDialog) this.payload;
                int left = column == 1 ? listEditorDialog.dp(4) : 0;
                int right = column == 0 ? listEditorDialog.dp(4) : 0;
                // Every item also gets a bottom gap of dp(4), whatever its column.
                out.set(left, 0, right, listEditorDialog.dp(4));
                return;
            default:
                super.getItemOffsets(out, view, recyclerView, state);
                return;
        }
    }

    @Override
    public final void onDrawOver(Canvas canvas, RecyclerView recyclerView, RecyclerView.State state) {
        switch (this.kind) {
            case 1:
                Intrinsics.checkNotNullParameter(canvas, "canvas");
                Intrinsics.checkNotNullParameter(state, "state");
                int childCount = recyclerView.getChildCount();
                for (int index = 0; index < childCount; index++) {
                    View childAt = recyclerView.getChildAt(index);
                    float bottom = (float) childAt.getBottom();
                    float translationY = childAt.getTranslationY();
                    // Adding translationY keeps the line with a child that is being animated or
                    // moved.
                    float lineBottom = bottom + translationY;
                    // Covers the child's width and the one pixel above its shifted bottom: bottom
                    // 120 with translation 0 draws from 119 to 120.
                    canvas.drawRect((float) childAt.getLeft(), lineBottom - 1.0f, (float) childAt.getRight(), lineBottom, (Paint) this.payload);
                }
                return;
            default:
                return;
        }
    }

    public ItemSpacingDecoration() {
        this.kind = 1;
        Paint paint = new Paint();
        paint.setColor(-13619924);
        this.payload = paint;
    }
}
