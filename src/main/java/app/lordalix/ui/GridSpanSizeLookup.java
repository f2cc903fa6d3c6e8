package app.lordalix.ui;

import androidx.recyclerview.widget.GridLayoutManager;

/**
 * Span sizes for the catalog grid by adapter position; anything that is not a GroupItem takes one
 * span.
 */
public final class GridSpanSizeLookup extends J0.B_2 {
    public final CatalogView adapter;
        public final GridLayoutManager layoutManager;

        public GridSpanSizeLookup(CatalogView catalogView, GridLayoutManager gridLayoutManager) {
            this.adapter = catalogView;
            this.layoutManager = gridLayoutManager;
        }

    @Override
    public final int c(int position) {
        // Group items span the full row
        return (this.adapter.itemAt(position) instanceof GroupItem) ? this.layoutManager.E : 1;
    }

}
