/*
 * Click handler for a row of ListEditorDialog: it looks up the row's key by position, marks that
 * key as selected, then toggles favourite for action 0 or hidden for any other action.
 */
package app.lordalix.ui;

import android.view.View;

public final class ItemClickListener3 implements View.OnClickListener {
    public final int action;
    public final EditorRowHolder adapter;
    public final ListEditorDialog owner;

    public ItemClickListener3(EditorRowHolder listEditorHolder, ListEditorDialog listEditorDialog, int i) {
        this.action = i;
        this.adapter = listEditorHolder;
        this.owner = listEditorDialog;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.action) {
            case 0:
                EditorRowHolder holder = this.adapter;
                // getBindingAdapterPosition gives -1 (NO_POSITION) when the holder is no longer
                // bound or its position is waiting on an adapter update, so such a click is
                // dropped instead of indexing keys with -1.
                int c = holder.getBindingAdapterPosition();
                if (c >= 0) {
                    ListEditorDialog dialog = this.owner;
                    // The key is selected before the toggle runs, and both calls read keys at the
                    // same position.
                    ListEditorDialog.selectKey(dialog, (String) dialog.keys.get(c));
                    dialog.toggleFavourite((String) dialog.keys.get(c));
                    return;
                }
                return;
            default:
                EditorRowHolder holder2 = this.adapter;
                int c2 = holder2.getBindingAdapterPosition();
                if (c2 >= 0) {
                    ListEditorDialog dialog2 = this.owner;
                    ListEditorDialog.selectKey(dialog2, (String) dialog2.keys.get(c2));
                    dialog2.toggleHidden((String) dialog2.keys.get(c2));
                    return;
                }
                return;
        }
    }
}
