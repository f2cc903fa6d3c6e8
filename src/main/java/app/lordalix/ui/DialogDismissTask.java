/*
 * Closes a NextEpisodeDialog: action 0 dismisses it and then runs its callback, and any other
 * action only dismisses it.
 */
package app.lordalix.ui;

import kotlin.jvm.functions.Function0;
import kotlin.Unit;

public final class DialogDismissTask implements Function0 {
    public final int action;
    public final NextEpisodeDialog holder;

    public DialogDismissTask(NextEpisodeDialog delayedRunnableHolder, int i) {
        this.action = i;
        this.holder = delayedRunnableHolder;
    }

    @Override
    public final Object invoke() {
        switch (this.action) {
            case 0:
                // Dismissing first means the callback runs after the dialog is already closed.
                NextEpisodeDialog dialog = this.holder;
                dialog.dismiss();
                dialog.callback.invoke();
                return Unit.INSTANCE;
            default:
                this.holder.dismiss();
                return Unit.INSTANCE;
        }
    }
}
