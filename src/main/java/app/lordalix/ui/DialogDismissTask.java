package app.lordalix.ui;

public final class DialogDismissTask implements j1.a_2 {
    public final int action;
    public final DelayedRunnableHolder holder;

    public DialogDismissTask(DelayedRunnableHolder delayedRunnableHolder, int i) {
        this.action = i;
        this.holder = delayedRunnableHolder;
    }

    @Override
    public final Object b() {
        // Action 0 dismisses the dialog and then runs its callback. Any other value only
        // dismisses.
        switch (this.action) {
            case 0:
                DelayedRunnableHolder dialog = this.holder;
                dialog.dismiss();
                dialog.callback.b();
                return X0.g_2.a;
            default:
                this.holder.dismiss();
                return X0.g_2.a;
        }
    }
}
