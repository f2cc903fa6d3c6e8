/*
 * Handles keys for a dialog with a row of tab views above a settings list, checking three rules in
 * order. When a callback exists, a key in StatusCodes.statusCodes dismisses the dialog on an
 * uncancelled key-up and passes the key code to the callback; the key-down is consumed as well.
 * Back (code 4) is always consumed: on an uncancelled key-up, backHandler runs first, and the
 * dialog is dismissed only when it returns false. Up and down key-downs move focus between the
 * anchored tab area and the list; anything not handled returns false for default processing.
 */
package app.lordalix.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.FocusFinder;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.util.LinkedHashMap;
import kotlin.Pair;
import kotlin.jvm.internal.Ref;

public final class DialogKeyHandler implements DialogInterface.OnKeyListener {
    public final ActionHandler callback;
    public final Dialog dialog;
    public final ActivityTask backHandler;
    /**
     * Only the pair's first element is read, as the container that a down press leaves from; a
     * null pair turns off the down-key jump.
     */
    public final Pair anchor;
    public final LinkedHashMap tabViews;
    /**
     * Holds the key of the current tab in tabViews; element is read on each key press, so changes
     * made after construction take effect.
     */
    public final Ref.ObjectRef tabKey;
    public final SettingsContentView listView;

    public DialogKeyHandler(ActionHandler actionHandler, Dialog dialog, ActivityTask activityTask, Pair anchor, LinkedHashMap linkedHashMap, Ref.ObjectRef tabKey, SettingsContentView settingsContentView) {
        this.callback = actionHandler;
        this.dialog = dialog;
        this.backHandler = activityTask;
        this.anchor = anchor;
        this.tabViews = linkedHashMap;
        this.tabKey = tabKey;
        this.listView = settingsContentView;
    }

    public final boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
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
        boolean moved = false;
        if (keyCode != 4) {
            if (keyEvent.getAction() == 0) {
                View currentFocus = dialog2.getCurrentFocus();
                // Left/right inside a text field stay with the field
                if (!(currentFocus instanceof EditText) || (keyCode != 21 && keyCode != 22)) {
                    LinkedHashMap linkedHashMap = this.tabViews;
                    Ref.ObjectRef ref = this.tabKey;
                    SettingsContentView settingsContentView = this.listView;
                    // Code 19 is up and 20 is down in KeyEvent numbering; other codes skip both
                    // jumps and return false.
                    if (keyCode != 19) {
                        if (keyCode == 20) {
                            Pair pair = this.anchor;
                            // Down from inside the anchor view goes to the current tab's view, or
                            // to the list's default focus when no view is mapped for that tab; if
                            // neither takes focus, the event falls through to false.
                            if (pair != null && PlaylistUtilsKt.isDescendantOf(currentFocus, (View) pair.getFirst())) {
                                View view = (TextView) linkedHashMap.get(ref.element);
                                if (view == null) {
                                    view = settingsContentView.getDefaultFocus();
                                }
                                if (view != null && view.requestFocus()) {
                                    moved = true;
                                }
                                if (moved) {
                                    return true;
                                }
                            }
                        }
                    } else if (PlaylistUtilsKt.isDescendantOf(currentFocus, settingsContentView)) {
                        // Direction 33 is View.FOCUS_UP: up jumps to the current tab only when
                        // nothing in the list lies above the focused view, so an up press inside
                        // the list otherwise moves normally.
                        if (FocusFinder.getInstance().findNextFocus(settingsContentView, currentFocus, 33) == null) {
                            View view2 = (TextView) linkedHashMap.get(ref.element);
                            if (view2 != null && view2.requestFocus()) {
                                moved = true;
                            }
                            if (moved) {
                                return true;
                            }
                        }
                    }
                }
            }
            return false;
        } else if (keyEvent.getAction() == 1 && !keyEvent.isCanceled()) {
            if (((Boolean) this.backHandler.invoke()).booleanValue()) {
                return true;
            }
            dialog2.dismiss();
            return true;
        } else {
            // Back key-downs and cancelled back key-ups are consumed too, so the dialog's own back
            // handling never sees them.
            return true;
        }
    }
}
