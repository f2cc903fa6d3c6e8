/*
 * Runs a stored Kotlin action on whatever thread executes this runnable, chosen by kind. Kinds 0
 * and 1 invoke the action and, if it throws an Exception, post an ErrorDialogRunnable carrying the
 * same kind, the activity and the exception to the UI thread. Any other kind hands the action and
 * activity to MainActivity.finishPending instead.
 */
package app.lordalix.ui;

import app.lordalix.MainActivity;

import java.util.Set;

public final class ActionRunnable implements Runnable {
    public final int kind;
    public final kotlin.jvm.functions.Function0 action;
    public final MainActivity activity;

    public ActionRunnable(kotlin.jvm.functions.Function0 action, MainActivity activity, int kind) {
        this.kind = kind;
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                Set<String> set = MainActivity.contentTypes;
                try {
                    this.action.invoke();
                    return;
                } catch (Exception e) {
                    // The catch ends the run, so a failing action never propagates out of run();
                    // the error is shown through the activity's UI thread.
                    this.activity.runOnUiThread(new ErrorDialogRunnable(0, this.activity, e));
                    return;
                }
            case 1:
                Set<String> set2 = MainActivity.contentTypes;
                try {
                    this.action.invoke();
                    return;
                } catch (Exception e2) {
                    this.activity.runOnUiThread(new ErrorDialogRunnable(1, this.activity, e2));
                    return;
                }
            default:
                // Kinds other than 0 and 1 do not invoke the action here; whether and when it runs
                // is left to finishPending.
                MainActivity.finishPending(this.action, this.activity);
                return;
        }
    }
}
