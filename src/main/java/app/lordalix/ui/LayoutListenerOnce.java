/*
 * A one-shot layout listener for a ChannelListView2: on its first layout change it removes itself
 * and clears the view's pendingLayoutListener field, then calls focusItem with the stored callback
 * when isLaidOut returns false.
 */
package app.lordalix.ui;

import android.view.View;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Intrinsics;

public final class LayoutListenerOnce implements View.OnLayoutChangeListener {
    public final ChannelListView2 target;
    public final Function1 callback;

    public LayoutListenerOnce(ChannelListView2 target, Function1 callback) {
        this.target = target;
        this.callback = callback;
    }

    @Override
    public final void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        Intrinsics.checkNotNullParameter(v, "v");

        ChannelListView2 view = this.target;
        // Removing itself first means this listener runs at most once per registration, and the
        // view no longer keeps a reference to it.
        view.removeOnLayoutChangeListener(this);
        view.pendingLayoutListener = null;
        if (!view.isLaidOut()) {
            view.focusItem(this.callback);
        }
    }
}
