/*
 * Drag-to-reorder callback for a RecyclerView with two owners, chosen by constructor: a
 * ListEditorDialog (mode 0) and a ChannelListView2 (mode 1). Swiping is off for both. In mode 0
 * each accepted move reorders the dialog's keys, updates selectedKey and saves the groups through
 * the host; clearView then rebinds the whole list and updates the labels. In mode 1 locked items
 * can't be dragged or dropped onto. A drag start saves a copy of the order and records the moving
 * key, and clearView ends the move with finishMove.
 */
package app.lordalix.ui;

import android.view.KeyEvent;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.RangesKt;

public final class ItemTouchCallback extends ItemTouchHelper.SimpleCallback {
    public final int mode;
    /**
     * Cast to ListEditorDialog in mode 0 and to ChannelListView2 in mode 1.
     */
    public final KeyEvent.Callback owner;

    public ItemTouchCallback(ChannelListView2 list) {
        // Drag directions 3 (up and down) and no swipe directions, so channel rows only move
        // vertically.
        super(3, 0);
        this.mode = 1;
        this.owner = list;
    }

    public final void clearView(RecyclerView rv, RecyclerView.ViewHolder holder) {
        switch (this.mode) {
            case 0:
                Intrinsics.checkNotNullParameter(rv, "rv");
                Intrinsics.checkNotNullParameter(holder, "holder");
                super.clearView(rv, holder);
                ListEditorDialog dialog = (ListEditorDialog) this.owner;
                // Rebinds every row once the drag ends, because onMove only notified the adapter
                // of single moves.
                dialog.adapter.notifyDataSetChanged();
                dialog.updateLabels();
                break;
            default:
                Intrinsics.checkNotNullParameter(rv, "view");
                Intrinsics.checkNotNullParameter(holder, "holder");
                super.clearView(rv, holder);
                ((ChannelListView2) this.owner).finishMove(true);
                break;
        }
    }

    public int getMovementFlags(RecyclerView view, RecyclerView.ViewHolder holder) {
        switch (this.mode) {
            case 1:
                Intrinsics.checkNotNullParameter(view, "view");
                Intrinsics.checkNotNullParameter(holder, "holder");
                // -1 means the holder is not bound to an adapter position; returning 0 flags makes
                // such a row undraggable.
                int pos = holder.getBindingAdapterPosition();
                if (pos != -1) {
                    ChannelListView2 list = (ChannelListView2) this.owner;
                    // A locked item gets 0 flags, so the drag never starts for it.
                    if (!(Boolean) list.isLocked.invoke(list.items.get(pos))) {
                        return super.getMovementFlags(view, holder);
                    }
                    return 0;
                }
                return 0;
            default:
                return super.getMovementFlags(view, holder);
        }
    }

    public final boolean onMove(RecyclerView rv, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder viewHolder2) {
        switch (this.mode) {
            case 0:
                Intrinsics.checkNotNullParameter(rv, "rv");
                Intrinsics.checkNotNullParameter(viewHolder, "from");
                int from = viewHolder.getBindingAdapterPosition();
                int to = viewHolder2.getBindingAdapterPosition();
                // Both positions must be bound (non-negative); otherwise the move is refused and
                // nothing changes.
                if (from >= 0 && to >= 0) {
                    ListEditorDialog dialog = (ListEditorDialog) this.owner;
                    List its = dialog.keys;
                    Intrinsics.checkNotNullParameter(its, "keys");
                    // The reorder happens only when from lies inside the list; to is coerced into
                    // 0..lastIndex first.
                    if (from >= 0 && from < its.size()) {
                        int newIndex = RangesKt.coerceIn(to, 0, CollectionsKt.getLastIndex(its));
                        if (newIndex != from) {
                            List mutableCopy = CollectionsKt.toMutableList(its);
                            // Example: keys [a, b, c] moved from 0 to 2: newIndex is 2, removing a
                            // gives [b, c], and inserting it at 2 gives [b, c, a].
                            mutableCopy.add(newIndex, mutableCopy.remove(from));
                            its = mutableCopy;
                        }
                    }
                    // keys is replaced by a new mutable list rather than edited in place, so any
                    // earlier reference to the old list keeps the old order.
                    dialog.keys = (ArrayList) CollectionsKt.toMutableList(its);
                    // The key now at the target position becomes selected; in the example above
                    // that is a.
                    dialog.selectedKey = (String) dialog.keys.get(to);
                    dialog.adapter.notifyItemMoved(from, to);
                    // Every accepted move saves at once, so a drag across several rows saves
                    // several times.
                    dialog.host.saveGroups(dialog.showGroups, CollectionsKt.toList(dialog.keys));
                    return true;
                }
                return false;
            default:
                Intrinsics.checkNotNullParameter(rv, "view");
                Intrinsics.checkNotNullParameter(viewHolder, "from");
                int from2 = viewHolder.getBindingAdapterPosition();
                int to2 = viewHolder2.getBindingAdapterPosition();
                if (from2 != -1 && to2 != -1) {
                    ChannelListView2 list = (ChannelListView2) this.owner;
                    // Both the dragged item and the one at the target must be unlocked. Moving x
                    // onto a locked y returns false and leaves items unchanged.
                    if (!(Boolean) list.isLocked.invoke(list.items.get(from2))) {
                        Object item = list.items.get(to2);
                        if (!(Boolean) list.isLocked.invoke(item)) {
                            ArrayList arrayList = list.items;
                            // The data list and the adapter notification follow the same
                            // remove-then-insert order.
                            arrayList.add(to2, arrayList.remove(from2));
                            list.adapter.notifyItemMoved(from2, to2);
                            return true;
                        }
                        return false;
                    }
                    return false;
                }
                return false;
        }
    }

    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int i) {
        switch (this.mode) {
            case 1:
                // Action state 2 is a drag; idle and swipe changes are ignored.
                if (i == 2 && viewHolder != null) {
                    int pos = viewHolder.getBindingAdapterPosition();
                    if (pos != -1) {
                        ChannelListView2 list = (ChannelListView2) this.owner;
                        // Keeps a copy of the order from before the drag, taken before anything
                        // moves.
                        list.savedList = CollectionsKt.toList(list.items);
                        Object item = list.items.get(pos);
                        // The moving item is remembered by its key rather than its position, since
                        // its position changes while it is dragged.
                        list.movingKey = (String) list.keySelector.invoke(item);
                        list.refreshButtons();
                        return;
                    }
                    return;
                }
                return;
            default:
                return;
        }
    }

    /**
     * Swiping is disabled in both constructors, so this is never expected to move anything.
     */
    public final void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        switch (this.mode) {
            case 0:
            default:
                Intrinsics.checkNotNullParameter(viewHolder, "holder");
                return;
        }
    }

    public ItemTouchCallback(ListEditorDialog dialog) {
        // Drag directions 15 (up, down, left and right), with no swipe.
        super(15, 0);
        this.mode = 0;
        this.owner = dialog;
    }
}
