/*
 * Turns an up-arrow key-down into a call to the owning list view's repository function and
 * consumes it; both kinds behave the same.
 */
package app.lordalix.ui;

import android.view.KeyEvent;
import android.view.View;

public final class UpKeyListener implements View.OnKeyListener {
    public final int kind;
    public final MyListView owner;

    public UpKeyListener(MyListView myListView, int kind) {
        this.kind = kind;
        this.owner = myListView;
    }

    public final boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
        switch (this.kind) {
            case 0:
                // Code 19 is KEYCODE_DPAD_UP and action 0 is ACTION_DOWN; key-ups and other keys
                // return false, so normal handling still applies.
                if (keyCode != 19 || keyEvent.getAction() != 0) {
                    return false;
                }
                this.owner.repository.invoke();
                return true;
            default:
                if (keyCode != 19 || keyEvent.getAction() != 0) {
                    return false;
                }
                this.owner.repository.invoke();
                return true;
        }
    }
}
