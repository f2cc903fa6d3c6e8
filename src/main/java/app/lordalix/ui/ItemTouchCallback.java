package app.lordalix.ui;

import android.view.KeyEvent;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * The mode comes from the constructor: 1 for a channel list, 0 for the list editor dialog.
 */
public final class ItemTouchCallback extends J0.G_2 {
    public final int mode;
    public final KeyEvent.Callback owner;

    public ItemTouchCallback(ChannelListView2 list) {
        super(3);
        this.mode = 1;
        this.owner = list;
    }

    /**
     * Runs after the base handling. The dialog refreshes its adapter and labels, and the channel
     * list finishes its move.
     */
    public final void a(RecyclerView rv, J0.p0_2 holder) {
        switch (this.mode) {
            case 0:
                k1.f_2.e(rv, "rv");
                k1.f_2.e(holder, "holder");
                super.a(rv, holder);
                ListEditorDialog dialog = (ListEditorDialog) this.owner;
                dialog.adapter.refresh();
                dialog.updateLabels();
                break;
            default:
                k1.f_2.e(rv, "view");
                k1.f_2.e(holder, "holder");
                super.a(rv, holder);
                ((ChannelListView2) this.owner).finishMove(true);
                break;
        }
    }

    /**
     * Locked channel rows get 0, as does a holder whose position is -1. Everything else defers to
     * the base class.
     */
    public int d(RecyclerView view, J0.p0_2 holder) {
        switch (this.mode) {
            case 1:
                k1.f_2.e(view, "view");
                k1.f_2.e(holder, "holder");
                int pos = holder.c();
                if (pos != -1) {
                    ChannelListView2 list = (ChannelListView2) this.owner;
                    if (!(Boolean) list.isLocked.a(list.items.get(pos))) {
                        return super.d(view, holder);
                    }
                    return 0;
                }
                return 0;
            default:
                return super.d(view, holder);
        }
    }

    /**
     * Moves one row and notifies the adapter. Returns false when either position is negative or
     * -1.
     */
    public final boolean g(RecyclerView rv, J0.p0_2 viewHolder, J0.p0_2 viewHolder2) {
        switch (this.mode) {
            case 0:
                k1.f_2.e(rv, "rv");
                k1.f_2.e(viewHolder, "from");
                int from = viewHolder.c();
                int to = viewHolder2.c();
                if (from >= 0 && to >= 0) {
                    ListEditorDialog dialog = (ListEditorDialog) this.owner;
                    List its = dialog.keys;
                    k1.f_2.e(its, "keys");
                    // An out-of-range source leaves the order unchanged, but keys is still
                    // replaced by a copy below.
                    if (from >= 0 && from < its.size()) {
                        int newIndex = Y0.m_2.m(to, 0, Y0.n_2.d0(its));
                        if (newIndex != from) {
                            List mutableCopy = Y0.l_2.I0(its);
                            // Remove-then-insert shifts the rows in between by one. For example,
                            // keys [a,b,c] moving 0 to 2 becomes [b,c,a].
                            mutableCopy.add(newIndex, mutableCopy.remove(from));
                            its = mutableCopy;
                        }
                    }
                    dialog.keys = (ArrayList) Y0.l_2.I0(its);
                    dialog.selectedKey = (String) dialog.keys.get(to);
                    dialog.adapter.a.b(from, to);
                    // The host receives the new key order so it stays in step with the list.
                    dialog.host.update(dialog.showGroups, Y0.l_2.H0(dialog.keys));
                    return true;
                }
                return false;
            default:
                k1.f_2.e(rv, "view");
                k1.f_2.e(viewHolder, "from");
                int from2 = viewHolder.c();
                int to2 = viewHolder2.c();
                if (from2 != -1 && to2 != -1) {
                    ChannelListView2 list = (ChannelListView2) this.owner;
                    // A locked row can neither be dragged nor displaced. Both ends of the move
                    // must be unlocked.
                    if (!(Boolean) list.isLocked.a(list.items.get(from2))) {
                        Object item = list.items.get(to2);
                        if (!(Boolean) list.isLocked.a(item)) {
                            ArrayList arrayList = list.items;
                            arrayList.add(to2, arrayList.remove(from2));
                            list.adapter.a.b(from2, to2);
                            return true;
                        }
                        return false;
                    }
                    return false;
                }
                return false;
        }
    }

    public void h(J0.p0_2 viewHolder, int i) {
        switch (this.mode) {
            case 1:
                // When the state is 2, the current item order is saved before the move begins. The
                // moving row's key is also recorded.
                if (i == 2 && viewHolder != null) {
                    int pos = viewHolder.c();
                    if (pos != -1) {
                        ChannelListView2 list = (ChannelListView2) this.owner;
                        list.savedList = Y0.l_2.H0(list.items);
                        Object item = list.items.get(pos);
                        list.movingKey = (String) list.keySelector.a(item);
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

    public final void i(J0.p0_2 viewHolder) {
        switch (this.mode) {
            case 0:
            default:
                k1.f_2.e(viewHolder, "holder");
                return;
        }
    }

    /**
     * Editor dialog variant, mode 0.
     */
    public ItemTouchCallback(ListEditorDialog dialog) {
        super(15);
        this.mode = 0;
        this.owner = dialog;
    }
}
