/*
 * Routes dialog key events to one of three dialogs chosen by kind; the boolean result tells the
 * dialog whether the key was consumed. Kind 0 passes key-down events to a category editor, and
 * kind 1 drives a list editor's move mode. Every other kind lets back leave a subtitle sheet's
 * language filter before back can close the sheet. target must be the dialog type its kind
 * expects, or the cast throws ClassCastException.
 */
package app.lordalix.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.KeyEvent;

import kotlin.jvm.internal.Intrinsics;

public final class KeyHandler
implements DialogInterface.OnKeyListener {
    public final int kind;
    public final Dialog target;

    public KeyHandler(Dialog dialog, int n) {
        this.kind = n;
        this.target = dialog;
    }

    @Override
    public final boolean onKey(DialogInterface dialogInterface, int n, KeyEvent keyEvent) {
        switch (this.kind) {
            case 0:
                // Key-up events return false without reaching the editor; action 0 is ACTION_DOWN.
                return keyEvent.getAction() == 0 && ((CategoryEditorDialog) this.target).handleDirectionKey(n);
            case 1: {
                Intrinsics.checkNotNull(keyEvent);
                ListEditorDialog listEditorDialog = (ListEditorDialog) this.target;
                listEditorDialog.getClass();
                boolean bl2 = keyEvent.getAction() == 0;
                boolean bl = false;
                // Outside move mode every key returns false and gets the dialog's default
                // handling.
                if (listEditorDialog.busy) {
                    // D-pad and page keys move the selection while editing; confirm and back keys finish it on release.
                    int n2 = n != 92 ? (n != 93 ? (n == 166 ? -1 : (n != 167 ? (n != 19 ? (n != 20 ? (n != 21 ? (n != 22 ? 0 : 1) : -1) : 2) : -2) : 1)) : 1) : -1;
                    // Up and down (19, 20) step by 2, while left, right, page and channel keys
                    // step by 1; with the selection at index 1, down gives select(3). The sum is
                    // passed to select as it is.
                    if (n2 != 0) {
                        // Movement happens on key down only; the matching key up is still
                        // consumed.
                        if (bl2) {
                            String selectedKey = listEditorDialog.selectedKey;
                            if (selectedKey != null) {
                                listEditorDialog.select(listEditorDialog.keys.indexOf(selectedKey) + n2);
                            }
                        }
                    } else {
                        // Back (4), centre (23), enter (66) and numpad enter (160) end move mode;
                        // any other key is not consumed.
                        if (n != 4 && n != 23 && n != 66 && n != 160) {
                            return bl;
                        }
                        // Key down is consumed with no effect; the release clears busy, redraws
                        // the selected item and scrolls to it.
                        if (!bl2) {
                            listEditorDialog.busy = false;
                            String selectedKey = listEditorDialog.selectedKey;
                            if (selectedKey != null) {
                                listEditorDialog.refreshItem(selectedKey);
                            }
                            listEditorDialog.scrollToSelected();
                        }
                    }
                    bl = true;
                }
                return bl;
            }
            default: {
                SubtitleSheetDialog subtitleSheetDialog = (SubtitleSheetDialog) this.target;
                boolean bl = true;
                // While a language is set, back's key up clears it and repopulates, and key down
                // is consumed too, so back does not dismiss the sheet; with no language set, back
                // is left to the dialog.
                if (n == 4 && keyEvent.getAction() == 1 && subtitleSheetDialog.languageCode != null) {
                    subtitleSheetDialog.languageCode = null;
                    subtitleSheetDialog.populateSubtitles();
                } else if (n != 4 || subtitleSheetDialog.languageCode == null) {
                    bl = false;
                }
                return bl;
            }
        }
    }
}
