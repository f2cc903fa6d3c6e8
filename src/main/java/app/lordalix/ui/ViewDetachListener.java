/*
 * When the watched view leaves its window, removes the ViewRemovalTask held in the holder's extra
 * from the PlaybackLoadingView in its data, so a posted run of it is dropped; attaching does
 * nothing.
 */
package app.lordalix.ui;

import android.view.View;

public final class ViewDetachListener implements View.OnAttachStateChangeListener {
    public final GroupListSource holder;

    public ViewDetachListener(GroupListSource holder1) {
        this.holder = holder1;
    }

    @Override // android.view.View.OnAttachStateChangeListener
    public final void onViewAttachedToWindow(View view) {
    }

    @Override // android.view.View.OnAttachStateChangeListener
    public final void onViewDetachedFromWindow(View view) {
        GroupListSource source = this.holder;
        ((PlaybackLoadingView) source.data).removeCallbacks((ViewRemovalTask) source.extra);
    }
}
