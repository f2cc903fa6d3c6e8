/*
 * Dispatches one editor command to a ListEditorDialog: moving the selected key within keys,
 * switching the group view, leaving the busy state or going back, toggling the favourite or hidden
 * flag, or dismissing. The constructor fixes which command an instance runs, so the same object
 * can be invoked again and again for that action. All the state read and changed belongs to the
 * owner.
 */
package app.lordalix.ui;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Runs one of several editor actions, chosen by actionId; every branch returns Unit.INSTANCE.
 */
public final class ActionRunnable2 implements Function0 {
    public final ListEditorDialog owner;
    /**
     * Selects the branch in invoke: values 0 through 9 have their own cases, and any other value
     * moves the selection one place earlier.
     */
    public final int actionId;

    public ActionRunnable2(ListEditorDialog owner, int actionId) {
        this.actionId = actionId;
        this.owner = owner;
    }

    @Override
    public final Object invoke() {
        switch (actionId) {
            // Moves the selected key one place later in keys, and does nothing when no key is
            // selected. If the key is missing from keys, indexOf gives -1, so the target becomes
            // 0.
            case 0:
                String k = this.owner.selectedKey;
                if (k != null) {
                    this.owner.moveSelected(this.owner.keys.indexOf(k) + 1);
                }
                return Unit.INSTANCE;
            case 1:
                this.owner.moveSelected(0);
                return Unit.INSTANCE;
            case 2:
                // Integer.MAX_VALUE is larger than any index in keys, so the target lies past the
                // last item.
                this.owner.moveSelected(Integer.MAX_VALUE);
                return Unit.INSTANCE;
            case 3:
                ListEditorDialog listEditorDialog = this.owner;
                // Cases 3 and 5 act only when showGroups actually changes, so repeating the
                // command does not reload the list again.
                if (listEditorDialog.showGroups) {
                    listEditorDialog.showGroups = false;
                    listEditorDialog.reload(null);
                    listEditorDialog.scrollToSelected();
                }
                return Unit.INSTANCE;
            case 4:
                ListEditorDialog listEditorDialog2 = this.owner;
                // In the busy state this command only ends that state, refreshes the selected item
                // and scrolls to it; only outside that state does it act as a back press.
                if (listEditorDialog2.busy) {
                    listEditorDialog2.busy = false;
                    String latestkey = listEditorDialog2.selectedKey;
                    if (latestkey != null) {
                        listEditorDialog2.refreshItem(latestkey);
                    }
                    listEditorDialog2.scrollToSelected();
                } else {
                    listEditorDialog2.onBackPressed();
                }
                return Unit.INSTANCE;
            case 5:
                ListEditorDialog listEditorDialog3 = this.owner;
                if (!listEditorDialog3.showGroups) {
                    listEditorDialog3.showGroups = true;
                    listEditorDialog3.reload(null);
                    listEditorDialog3.scrollToSelected();
                }
                return Unit.INSTANCE;
            case 6:
                ListEditorDialog listEditorDialog4 = this.owner;
                String k6 = listEditorDialog4.selectedKey;
                listEditorDialog4.toggleFavourite(k6);
                return Unit.INSTANCE;
            case 7:
                ListEditorDialog listEditorDialog5 = this.owner;
                String k2 = listEditorDialog5.selectedKey;
                listEditorDialog5.toggleHidden(k2);
                return Unit.INSTANCE;
            case 8:
                this.owner.dismiss();
                return Unit.INSTANCE;
            // Has the same effect as case 8.
            case 9:
                this.owner.dismiss();
                return Unit.INSTANCE;
            default:
                ListEditorDialog listEditorDialog6 = this.owner;
                String k3 = listEditorDialog6.selectedKey;
                if (k3 != null) {
                    // Moves the selection one place earlier. A key missing from keys gives indexOf
                    // -1 and a target of -2.
                    listEditorDialog6.moveSelected(this.owner.keys.indexOf(k3) - 1);
                }
                return Unit.INSTANCE;
        }

    }
}
