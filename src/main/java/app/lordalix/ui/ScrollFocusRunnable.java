/*
 * Moves focus to the row at one adapter position in a RecyclerView. Every mode does the same.
 */
package app.lordalix.ui;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public final class ScrollFocusRunnable implements Runnable {
    public final int mode;
    public final RecyclerView recyclerView;
    public final int position;

    public ScrollFocusRunnable(RecyclerView recyclerView, int position, int mode) {
        this.mode = mode;
        this.recyclerView = recyclerView;
        this.position = position;
    }

    @Override
    public final void run() {
        View itemView;
        switch (this.mode) {
            case 0:
            default:
                androidx.recyclerview.widget.RecyclerView.ViewHolder holder = this.recyclerView.findViewHolderForAdapterPosition(this.position);
                // A position with no laid-out holder yields null, so nothing happens until the row
                // exists on screen.
                if (holder != null && (itemView = holder.itemView) != null) {
                    itemView.requestFocus();
                    return;
                }
                return;
        }
    }
}
