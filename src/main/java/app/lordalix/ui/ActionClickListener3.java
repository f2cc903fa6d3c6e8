/*
 * Click listener that runs a stored no-argument callback when its view is clicked. The integer
 * kind picks a switch branch, but every branch, including the default, does the same thing: it
 * invokes the callback once and returns. Any kind value, in or out of 0..18, therefore gives the
 * same behaviour, and the clicked view is never consulted.
 */
package app.lordalix.ui;

import android.view.View;

import app.lordalix.MainActivity;

import java.util.Set;
import kotlin.jvm.functions.Function0;

public final class ActionClickListener3 implements View.OnClickListener {
    /**
     * Branch selector fixed at construction; 0 to 18 have their own case and all other values fall
     * to the default, which behaves the same.
     */
    public final int kind;
    /**
     * Invoked on every click; its return value is discarded.
     */
    public final Function0 callback;

    public ActionClickListener3(int i6, Function0 callback) {
        this.kind = i6;
        this.callback = callback;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        // A callback that throws propagates out of onClick, since no branch catches.
        switch (this.kind) {
            case 0:
                this.callback.invoke();
                return;
            case 1:
                this.callback.invoke();
                return;
            case 2:
                this.callback.invoke();
                return;
            case 3:
                this.callback.invoke();
                return;
            case 4:
                this.callback.invoke();
                return;
            case 5:
                this.callback.invoke();
                return;
            case 6: {
                Set set = MainActivity.contentTypes;
                this.callback.invoke();
                return;
            }
            case 7: {
                Set set = MainActivity.contentTypes;
                this.callback.invoke();
                return;
            }
            case 8:
                this.callback.invoke();
                return;
            case 9:
                this.callback.invoke();
                return;
            case 10:
                this.callback.invoke();
                return;
            case 11:
                this.callback.invoke();
                return;
            case 12:
                this.callback.invoke();
                return;
            case 13:
                this.callback.invoke();
                return;
            case 14:
                this.callback.invoke();
                return;
            case 15:
                this.callback.invoke();
                return;
            case 16:
                this.callback.invoke();
                return;
            case 17:
                this.callback.invoke();
                return;
            case 18:
                this.callback.invoke();
                return;
            default:
                this.callback.invoke();
                return;
        }
    }
}
