/*
 * Click handler that runs the stored callback and then asks the VodControls target to schedule
 * hiding. Every action value takes this same path, so the callback always runs before the hide is
 * scheduled.
 */
package app.lordalix.ui;

import android.view.View;

import kotlin.jvm.functions.Function0;
public final class ConfirmClickListener implements View.OnClickListener {
    public final int action;
    public final Function0 callback;
    public final VodControls target;

    public ConfirmClickListener(Function0 callback, VodControls target, int i) {
        this.action = i;
        this.callback = callback;
        this.target = target;
    }

    @Override public final void onClick(View view) {
        switch (action) {
            case 0:
                callback.invoke();
                target.scheduleHide();
                return;
            default:
                callback.invoke();
                target.scheduleHide();
                return;
        }
    }
}
