/*
 * One click handler with two behaviours, chosen by which constructor built it. Mode 0 stores the
 * clicked position, restyles a settings list and reports the position to a callback. Mode 1 drops
 * an entry from a CatalogView's failed pages and binds the item again.
 */
package app.lordalix.ui;

import android.view.View;

import java.util.ArrayList;

import kotlin.Pair;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Ref;

public final class ItemClickListener implements View.OnClickListener {

    /**
     * Each constructor fixes the mode: the CatalogView constructor sets 1 and the Ref.IntRef
     * constructor sets 0. The Object fields are cast back to their types according to this mode.
     */
    public final int mode;
    public final Object owner;

    public final Object listener;
    public final Object data;
    public final Object extra;
    public final int position;

    public ItemClickListener(AppHost owner, Pair listener, PrefetchTask data, String extra, int position) {
        mode      = 1;
        this.owner    = owner;
        this.listener = listener;
        this.data     = data;
        this.extra    = extra;
        this.position = position;
    }


    public ItemClickListener(Ref.IntRef owner, int position, Function1 listener, ArrayList data, SettingsContentView extra) {
        mode      = 0;
        this.owner    = owner;
        this.position = position;
        this.listener = listener;
        this.data     = data;
        this.extra    = extra;
    }
    /** Mode 2: a SearchPage result card; a click hands the entry and its kind to the page's open callback (config). */
    public ItemClickListener(SearchPage owner, ChannelEntry item, String kind) {
        mode      = 2;
        this.owner    = owner;
        this.data     = item;
        this.extra    = kind;
        this.listener = null;
        this.position = -1;
    }

    @Override
    public void onClick(View view) {
        switch (mode) {
            case 2:
                ((SearchPage) this.owner).config.invoke((ChannelEntry) this.data, (String) this.extra);
                break;
            case 0: {
                Ref.IntRef indexRef = (Ref.IntRef) owner;
                int i = position;
                // The position is written into indexRef.i before styleSegments runs, and the same
                // value is then passed boxed to the listener.
                indexRef.element = i;
                ChannelRepository.styleSegments((ArrayList) this.data, indexRef, (SettingsContentView) this.extra);
                Integer integer = i;
                ((Function1) this.listener).invoke(integer);
                break;
            }
            default: {
                AppHost catalogView = (AppHost) this.owner;
                // The failed entry is removed before bindItem runs again, with true as its last
                // argument.
                catalogView.failedPages.remove((Pair) this.listener);
                catalogView.bindItem((PrefetchTask) this.data, (String) this.extra, this.position, true);
                break;
            }
        }
        return;
    }
}
