/*
 * Subclass of ConfirmExitDialog that passes all eight constructor arguments through unchanged and
 * adds no behaviour of its own.
 */
package app.lordalix.ui;

import android.app.Activity;
import kotlin.jvm.functions.Function0;

public final class PromptDialog extends ConfirmExitDialog {
    public PromptDialog(Activity activity, String title, String message, String positiveLabel, String negativeLabel, String extraLabel, boolean grantsSelected, Function0 onRetry) {
        super(activity, title, message, positiveLabel, negativeLabel, extraLabel, grantsSelected, onRetry);
    }
}
