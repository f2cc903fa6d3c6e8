/*
 * One click handler with two behaviours, chosen by which constructor built it. Mode 0 stores the
 * clicked position, restyles a settings list and reports the position to a callback. Mode 1 drops
 * an entry from a CatalogView's failed pages and binds the item again.
 */
package app.lordalix.ui;

import android.view.View;

import java.util.ArrayList;

public final class ItemClickListener implements View.OnClickListener {

    /**
     * Each constructor fixes the mode: the CatalogView constructor sets 1 and the k1.j_2
     * constructor sets 0. The Object fields are cast back to their types according to this mode.
     */
    public final int mode;
    public final Object owner;

    public final Object listener;
    public final Object data;
    public final Object extra;
    public final int position;

    public ItemClickListener(CatalogView owner, X0.a_2 listener, PrefetchTask data, String extra, int position) {
        mode      = 1;
        this.owner    = owner;
        this.listener = listener;
        this.data     = data;
        this.extra    = extra;
        this.position = position;
    }


    public ItemClickListener(k1.j_2 owner, int position, j1.l_2 listener, ArrayList data, SettingsContentView extra) {
        mode      = 0;
        this.owner    = owner;
        this.position = position;
        this.listener = listener;
        this.data     = data;
        this.extra    = extra;
    }
    @Override
    public void onClick(View view) {
        switch (mode) {
            case 0: {
                k1.j_2 indexRef = (k1.j_2) owner;
                int i = position;
                // The position is written into indexRef.i before styleSegments runs, and the same
                // value is then passed boxed to the listener.
                indexRef.i = i;
                DataRepository.styleSegments((ArrayList) this.data, indexRef, (SettingsContentView) this.extra);
                Integer integer = i;
                ((j1.l_2) this.listener).a(integer);
                break;
            }
            default: {
                CatalogView catalogView = (CatalogView) this.owner;
                // The failed entry is removed before bindItem runs again, with true as its last
                // argument.
                catalogView.failedPages.remove((X0.a_2) this.listener);
                catalogView.bindItem((PrefetchTask) this.data, (String) this.extra, this.position, true);
                break;
            }
        }
        return;
    }
}
