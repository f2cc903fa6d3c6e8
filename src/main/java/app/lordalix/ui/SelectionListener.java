/*
 * Mirrors a multi-choice dialog into a set: the item at the clicked index is added when checked
 * and removed when unchecked. Re-checking an item that is already present leaves the set
 * unchanged.
 */
package app.lordalix.ui;

import android.content.DialogInterface;

import java.util.ArrayList;
import java.util.Set;

public final class SelectionListener implements DialogInterface.OnMultiChoiceClickListener {
    public final Set selected;
    public final ArrayList items;

    public SelectionListener(Set selected, ArrayList items) {
        this.selected = selected;
        this.items = items;
    }

    @Override public final void onClick(DialogInterface dialog, int i, boolean z) {
        Set set2 = this.selected;
        Object obj = this.items.get(i);
        if (z) {
            set2.add(obj);
        } else {
            set2.remove(obj);
        }
    }
}
