/*
 * Wires the dialog's positive button once the dialog is shown, by which time AlertDialog has
 * created its buttons. If the item list is non-empty, the button's click listener is replaced with
 * an OutputFormatClickListener carrying the selection, activity, index, episode, owner dialog,
 * this dialog and options.
 */
package app.lordalix.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;

import app.lordalix.MainActivity;

import java.util.Collection;
import java.util.List;
import java.util.Set;
import kotlin.jvm.internal.Ref;

public final class ShowListener implements DialogInterface.OnShowListener {
    public final Object items;
    public final AlertDialog dialog;
    public final Ref.ObjectRef selection;
    public final MainActivity activity;
    public final int index;
    public final CacheKey episode;
    public final Dialog ownerDialog;
    public final Capabilities options;

    public ShowListener(List items, AlertDialog alertDialog, Ref.ObjectRef selection, MainActivity mainActivity, int index,
            CacheKey episode, Dialog ownerDialog, Capabilities options) {
        this.items = items;
        this.dialog = alertDialog;
        this.selection = selection;
        this.activity = mainActivity;
        this.index = index;
        this.episode = episode;
        this.ownerDialog = ownerDialog;
        this.options = options;
    }

    @Override // android.content.DialogInterface.OnShowListener
    public final void onShow(DialogInterface dialogInterface) {
        Set set = MainActivity.contentTypes;
        if (!((Collection) this.items).isEmpty()) {
            AlertDialog alertDialog = this.dialog;
            // -1 is the positive button; setting its View listener directly bypasses the dialog's
            // built-in dismiss on click, so the dialog no longer closes by itself here. With no
            // items the default behaviour stays.
            View button = alertDialog.getButton(-1);
            button.setOnClickListener(new OutputFormatClickListener(this.selection, this.activity, this.index, this.episode,
                    this.ownerDialog, alertDialog, this.options));
        }
    }
}
