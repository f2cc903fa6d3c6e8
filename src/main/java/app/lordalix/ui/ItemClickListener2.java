/*
 * Turns a tap on a CategoryPanel row into a selection of that row's key, and resets the editor's
 * lastGroup unless the tap follows a recorded move.
 */
package app.lordalix.ui;

import android.view.View;
import android.widget.AdapterView;

public final class ItemClickListener2 implements AdapterView.OnItemClickListener {
    public final CategoryPanel host;
    public final CategoryEditorDialog state;
    public ItemClickListener2(CategoryPanel host, CategoryEditorDialog state) {
        this.host = host;
        this.state = state;
    }

    @Override
    public final void onItemClick(AdapterView parent, View view, int position, long id) {
        String targetKey = ((ChannelItem) this.host.currentItems().get(position)).key;
        // lastMovedId is read and cleared before select, so it affects only this one click; when
        // it was set, lastGroup is kept.
        Long movedId = this.host.lastMovedId;
        this.host.lastMovedId = null;
        this.host.select(targetKey);
        if (movedId == null) {
            this.state.lastGroup = null;
        }

    }
}
