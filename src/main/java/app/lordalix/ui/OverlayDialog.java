/*
 * Dialog subclass whose content lives inside the host layout instead of its own window. show
 * attaches the container full-size to the host FrameLayout below topMargin and focuses the default
 * view. dismiss detaches the container and runs the callback stored in dismissHolder. The shown
 * flag makes repeated show or dismiss calls do nothing.
 */
package app.lordalix.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import app.lordalix.MainActivity;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;

public final class OverlayDialog extends Dialog {
    public final LinearLayout container;
    public final FrameLayout host;
    public final SettingsContentView focusProvider;
    public final int topMargin;
    public final Ref.ObjectRef dismissHolder;
    /**
     * True from show until dismiss, which stops a double attach and a second run of the dismiss
     * callback.
     */
    public boolean shown;

    public OverlayDialog(MainActivity activity, LinearLayout container, FrameLayout host, SettingsContentView focusProvider, int topMargin, Ref.ObjectRef dismissHolder) {
        super(activity, android.R.style.Theme_Material_NoActionBar);
        this.container = container;
        this.host = host;
        this.focusProvider = focusProvider;
        this.topMargin = topMargin;
        this.dismissHolder = dismissHolder;
    }

    public final void dismiss() {
        // A second dismiss, or a dismiss before show, does nothing.
        if (shown) {
            shown = false;
            LinearLayout layout = this.container;
            // The container is detached from whatever ViewGroup holds it; if it has none, nothing
            // is removed.
            ViewParent parent = layout.getParent();
            ViewGroup group = null;
            if (parent instanceof ViewGroup) {
                group = (ViewGroup) parent;
            }
            if (group != null) {
                group.removeView(layout);
            }
            // The callback runs after the container has been removed, and only when one was set
            // through setOnDismissListener.
            Function0 callback = (Function0) this.dismissHolder.element;
            if (callback != null) {
                callback.invoke();
            }
        }
    }

    /** The look-alike has no window of its own, so its focus is the focused view of the host's window. */
    @Override
    public final View getCurrentFocus() {
        return this.host.getRootView().findFocus();
    }

    /**
     * Also false if something else has detached the container while shown is still true.
     */
    public final boolean isShowing() {
        return this.shown && this.container.getParent() != null;
    }

    public final void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        // A null listener clears the callback; otherwise the listener is wrapped in a
        // DeferredAction that dismiss can call without arguments.
        DeferredAction callback = listener == null ? null : new DeferredAction(listener, this, 7);
        this.dismissHolder.element = callback;
    }

    public final void show() {
        // Showing again while shown would attach the container twice, so it is skipped.
        if (!this.shown) {
            this.shown = true;
            LinearLayout layout = this.container;
            // Detaching from any old parent first avoids the exception addView throws for a view
            // that already has a parent.
            ViewParent parent = layout.getParent();
            ViewGroup group = null;
            if (parent instanceof ViewGroup) {
                group = (ViewGroup) parent;
            }
            if (group != null) {
                group.removeView(layout);
            }
            FrameLayout host = this.host;
            Intrinsics.checkNotNull(host);
            // Fills the host (-1 is MATCH_PARENT) except for the top margin.
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(-1, -1);
            params.topMargin = this.topMargin;
            host.addView(layout, params);
            // Puts the container above the host's other children so it draws on top.
            layout.bringToFront();
            // Focus moves into the overlay only after it is attached, because an unattached view
            // can't take focus.
            View focus = this.focusProvider.getDefaultFocus();
            if (focus != null) {
                focus.requestFocus();
            }
        }
    }
}
