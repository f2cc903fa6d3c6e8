/*
 * Kotlin no-argument callback for a ConfirmExitDialog: mode 0 cancels the dialog, while any other
 * mode dismisses it and then invokes its listener; both paths return Unit.INSTANCE.
 */
package app.lordalix.ui;

import kotlin.jvm.functions.Function0;
import kotlin.Unit;

public final class DialogAction implements Function0 {

    public final int mode;
    public final ConfirmExitDialog dialog;

    public DialogAction(ConfirmExitDialog dialog, int mode) {
        this.mode = mode;
        this.dialog = dialog;
    }

    @Override
    public Object invoke() {
        switch (mode) {
            case 0:
                this.dialog.cancel();
                break;
            default:
                ConfirmExitDialog dialog = this.dialog;
                dialog.dismiss();
                dialog.listener.invoke();
        }

        return Unit.INSTANCE;
    }
}
