/*
 * Gives a GridLayoutManager the column span for each adapter position by asking the host which
 * item sits there; with a span count of 4, a GroupItem takes 4 and anything else takes 1.
 */
package app.lordalix.ui;

import androidx.recyclerview.widget.GridLayoutManager;

public final class GridSpanSizeLookup extends GridLayoutManager.SpanSizeLookup {
    public final AppHost adapter;
        public final GridLayoutManager layoutManager;

        public GridSpanSizeLookup(AppHost catalogView, GridLayoutManager gridLayoutManager) {
            this.adapter = catalogView;
            this.layoutManager = gridLayoutManager;
        }

    @Override
    public final int getSpanSize(int position) {
        // Group items span the full row
        return (this.adapter.itemAt(position) instanceof GroupItem) ? this.layoutManager.getSpanCount() : 1;
    }

}
