/*
 * Handles a click on a failed row by clearing that page's failure mark on the host and asking the
 * grid adapter to load the block at the stored position again.
 */
package app.lordalix.ui;

import android.view.View;

import kotlin.Pair;
public final class RowRemoveListener implements View.OnClickListener {
    public final GroupGridAdapter adapter;
    public final AppHost host;
    public final int position;
    public final Pair target;

    public RowRemoveListener(AppHost host, Pair target, GroupGridAdapter adapter, int position) {
        this.host = host;
        this.target = target;
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public final void onClick(View view) {
        // The mark is removed before loadBlock runs, so that call no longer finds this page among
        // failedPages.
        this.host.failedPages.remove(this.target);
        this.adapter.loadBlock(this.position);
    }
}
