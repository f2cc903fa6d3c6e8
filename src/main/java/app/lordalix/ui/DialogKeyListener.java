/*
 * A view-level key listener with the same status-code and back-key rules as DialogKeyHandler, but
 * it never moves focus. With a callback present, a listed key dismisses the dialog on key-up and
 * passes on its code. Back is always consumed and dismisses only when backHandler returns false.
 * Any other key returns false.
 */
package app.lordalix.ui;

import android.app.Dialog;
import android.view.KeyEvent;
import android.view.View;

public final class DialogKeyListener implements View.OnKeyListener {
    public final ActionHandler callback;
    public final Dialog dialog;
    public final ActivityTask backHandler;

    public DialogKeyListener(ActionHandler actionHandler, Dialog dialog, ActivityTask activityTask) {
        this.callback = actionHandler;
        this.dialog = dialog;
        this.backHandler = activityTask;
    }

    public final boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
        boolean consumed;
        boolean contains = StatusCodes.statusCodes.contains(keyCode);
        Dialog dialog2 = this.dialog;
        if (contains) {
            ActionHandler actionHandler = this.callback;
            if (actionHandler != null) {
                if (keyEvent.getAction() != 1 || keyEvent.isCanceled()) {
                    return true;
                }
                dialog2.dismiss();
                actionHandler.invoke(Integer.valueOf(keyCode));
                return true;
            }
        }
        if (keyCode != 4) {
            return false;
        }
        // Both branches return true; they differ only in whether dismiss runs.
        if (keyEvent.getAction() != 1 || keyEvent.isCanceled() || ((Boolean) this.backHandler.invoke()).booleanValue()) {
            consumed = true;
        } else {
            consumed = true;
            dialog2.dismiss();
        }
        return consumed;
    }
}
