/*
 * Cleans up after a ListPopupWindow owned by a MyListView closes, then gives focus back to the
 * view the popup was anchored to.
 */
package app.lordalix.ui;

import android.view.View;
import android.widget.ListPopupWindow;
import android.widget.PopupWindow;

public final class DismissListener implements PopupWindow.OnDismissListener {
    public final View anchor;
    public final MyListView owner;

    public final ListPopupWindow popup;

    public DismissListener(MyListView owner, ListPopupWindow popup, View anchor) {
        this.owner = owner;
        this.popup = popup;
        this.anchor = anchor;

    }


    @Override
    public final void onDismiss() {
        MyListView myListView = this.owner;
        // Clears the owner's reference only if it still points at this popup, so dismissing an
        // older popup does not forget a newer one already stored there.
        if (myListView.popupWindow == this.popup) {
            myListView.popupWindow = null;
        }
        if (myListView.active && myListView.isAttachedToWindow()) {
            this.anchor.requestFocus();
        }


    }
}
