/*
 * Posted as a task to report a load failure on the activity. Whatever the mode, it shows the
 * load-failure dialog for the stored exception only when the activity is neither finishing nor in
 * TV UI mode. Otherwise the error is dropped without any other report.
 */
package app.lordalix.ui;

import app.lordalix.MainActivity;

import java.util.Set;

public final class ErrorDialogRunnable implements Runnable {
    public final int mode;
    public final MainActivity activity;
    public final Exception error;

    public ErrorDialogRunnable(int mode, MainActivity mainActivity, Exception exc) {
        this.mode = mode;
        this.activity = mainActivity;
        this.error = exc;
    }

    @Override
    public final void run() {
        Exception exc = this.error;
        MainActivity mainActivity = this.activity;
        switch (this.mode) {
            case 0: {
                Set set = MainActivity.contentTypes;
                // A finishing activity is skipped because a dialog shown over a window that is
                // going away cannot attach to it.
                if (!mainActivity.isFinishing() && !mainActivity.isTvUiMode) {
                    mainActivity.showLoadFailureDialog(exc);
                }
                return;
            }
            default: {
                Set set = MainActivity.contentTypes;
                if (!mainActivity.isFinishing() && !mainActivity.isTvUiMode) {
                    mainActivity.showLoadFailureDialog(exc);
                }
                return;
            }
        }
    }
}
