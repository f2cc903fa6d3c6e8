/*
 * Mirrors every checkbox toggle of a multi-choice dialog into the shared array at the item's
 * position, so which must lie within the array's bounds.
 */
package app.lordalix.ui;

import android.content.DialogInterface;

public final class MultiChoiceListener implements DialogInterface.OnMultiChoiceClickListener {
    public final boolean[] checked;

    public MultiChoiceListener(boolean[] checked) {
        this.checked = checked;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which, boolean isChecked) {
        this.checked[which] = isChecked;
    }
}
