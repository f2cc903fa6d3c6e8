/*
 * Keeps an ordered list of at most three chosen languages in step with a multi-choice dialog and
 * shows that order in the dialog title. The dialog is reached through an ObjectRef, so the ref
 * must be filled before the first click or Intrinsics throws.
 */
package app.lordalix.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;

public final class LanguageChoiceListener implements DialogInterface.OnMultiChoiceClickListener {
    public final ArrayList selected;
    public final Ref.ObjectRef dialogRef;
    public final boolean[] checked;

    public final Activity activity;

    public final List languages;

    public LanguageChoiceListener(ArrayList selected, Ref.ObjectRef dialogRef, boolean[] checked, Activity activity, List languages) {
        this.selected = selected;
        this.dialogRef = dialogRef;
        this.checked = checked;
        this.activity = activity;
        this.languages = languages;
    }

    @Override public final void onClick(DialogInterface dialog, int which, boolean isChecked) {
        ArrayList a = this.selected;
        Ref.ObjectRef b = this.dialogRef;
        List e = this.languages;
        if (isChecked) {
            // A fourth check is undone in both the list view and the checked array, and a toast
            // states the limit. The method then returns before the title is touched.
            if (a.size() >= 3) {
                AlertDialog alertDialog = (AlertDialog) b.element;
                if (alertDialog == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("dialog");
                    throw null;
                }
                alertDialog.getListView().setItemChecked(which, false);
                this.checked[which] = false;
                Toast.makeText(this.activity, "Up to 3 languages", 0).show();
                return;
            }
            // Appending keeps click order, so the title lists languages in the order they were
            // checked. Unchecking removes the first equal entry.
            a.add(e.get(which));
        } else {
            a.remove(e.get(which));
        }
        AlertDialog dialog2 = (AlertDialog) b.element;
        if (dialog2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("dialog");
            throw null;
        }
        // Entries are mapped by ValueMapper(8) and joined with a › separator, with no length
        // limit. An empty selection falls back to the prompt text.
        String s = CollectionsKt.joinToString(a, " \u203a ", "", "", -1, "...", new ValueMapper(8));
        if (s.length() == 0) {
            s = "choose up to 3";
        }
        dialog2.setTitle("Order: " + s);
    }
}
