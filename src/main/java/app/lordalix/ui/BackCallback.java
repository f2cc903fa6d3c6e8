/*
 * Adapts a Kotlin function to the platform back-invocation callback, running the stored action
 * each time back is invoked.
 */
package app.lordalix.ui;

import android.window.OnBackInvokedCallback;
import kotlin.jvm.functions.Function0;

public final class BackCallback implements OnBackInvokedCallback {
    public final Function0 action;

    public BackCallback(Function0 action) {
        this.action = action;
    }

    @Override
    public final void onBackInvoked() {
        this.action.invoke();
    }
}
