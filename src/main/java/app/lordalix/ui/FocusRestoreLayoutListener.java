/*
 * Works with ChannelListView2, which keeps the active listener in pendingLayoutListener. On its
 * first layout callback the listener unregisters itself, clears that field and then focuses the
 * item view bound at the stored adapter position.
 */
package app.lordalix.ui;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import kotlin.jvm.internal.Intrinsics;

/** Restores focus to a specific position after the next layout. */
public final class FocusRestoreLayoutListener implements View.OnLayoutChangeListener {

    public final ChannelListView2 owner;

    public final int position;

    public FocusRestoreLayoutListener(ChannelListView2 owner, int position) {
        this.owner = owner;
        this.position = position;
        return;
    }

    @Override
    public final void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        Intrinsics.checkNotNullParameter(v, "v");
        // Unregistering before doing any work makes the listener fire only once. Nulling
        // pendingLayoutListener tells the owner that no restore is pending any more.
        this.owner.removeOnLayoutChangeListener(this);
        this.owner.pendingLayoutListener = null;
        // If the position has no bound view holder after this layout, for example because it is
        // scrolled out of view, focus is left where it is and no retry is scheduled.
        final RecyclerView.ViewHolder vh = this.owner.findViewHolderForAdapterPosition(this.position);
        if (vh != null) {
            View view = vh.itemView;
            if (view != null) {
                view.requestFocus();
            }
        }
    }
}
