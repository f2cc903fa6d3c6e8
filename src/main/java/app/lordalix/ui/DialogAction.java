package app.lordalix.ui;

public final class DialogAction implements j1.a_2 {

    public final int mode;
    public final ConfirmExitDialog dialog;

    public DialogAction(ConfirmExitDialog dialog, int mode) {
        this.mode = mode;
        this.dialog = dialog;
    }

    @Override
    public Object b() {
        // Mode 0 cancels, which also fires any cancel listener; otherwise it dismisses and then
        // notifies listener.
        switch (mode) {
            case 0:
                this.dialog.cancel();
                break;
            default:
                ConfirmExitDialog dialog = this.dialog;
                dialog.dismiss();
                dialog.listener.b();
        }

        return X0.g_2.a;
    }
}
