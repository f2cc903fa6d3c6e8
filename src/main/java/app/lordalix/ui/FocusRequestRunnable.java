/*
 * Moves focus to the item view at a given adapter position in the host's groupView, and does
 * nothing when that position has no view holder; every value of action runs the same lookup.
 */
package app.lordalix.ui;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public final class FocusRequestRunnable implements Runnable {
    public final int action;
    public final AppHost view;
    public final int position;

    /**
     * Argument order is host, position, then action, so the first int is the position and the
     * second is the action.
     */
    public FocusRequestRunnable(AppHost catalogView, int i, int i2) {
        this.action = i2;
        this.view = catalogView;
        this.position = i;
    }

    @Override // java.lang.Runnable
    public final void run() {
        View view2;
        switch (this.action) {
            case 0:
                AppHost catalogView = this.view;
                int i = this.position;
                // findViewHolderForAdapterPosition returns null when the item is not laid out, for
                // example when it is off screen or right after an adapter change before the next
                // layout, and the focus request is then silently skipped.
                RecyclerView.ViewHolder holder = catalogView.groupView.findViewHolderForAdapterPosition(i);
                if (holder != null && (view2 = holder.itemView) != null) {
                    view2.requestFocus();
                    return;
                }
                return;
            case 1:
                AppHost catalogView2 = this.view;
                int i2 = this.position;
                RecyclerView.ViewHolder holder2 = catalogView2.groupView.findViewHolderForAdapterPosition(i2);
                if (holder2 != null && (view2 = holder2.itemView) != null) {
                    view2.requestFocus();
                    return;
                }
                return;
            default:
                AppHost catalogView3 = this.view;
                int i3 = this.position;
                RecyclerView.ViewHolder holder3 = catalogView3.groupView.findViewHolderForAdapterPosition(i3);
                if (holder3 != null && (view2 = holder3.itemView) != null) {
                    view2.requestFocus();
                    return;
                }
                return;
        }
    }
}
