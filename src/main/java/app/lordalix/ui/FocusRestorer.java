/*
 * Restores keyboard focus across a rebuild of focusTarget. It takes the focused view from the
 * activity or from the dialog, and keeps that view's content description only if the view lies
 * inside focusTarget. It then hands the stored state and scroll offsets to
 * PlaylistUtilsKt.refreshFocus. Finally it looks inside focusTarget for a view with the same
 * description and requests focus on it.
 */
package app.lordalix.ui;

import android.app.Dialog;
import android.view.View;
import android.widget.ScrollView;

import app.lordalix.MainActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Ref;

import java.util.LinkedHashMap;

/**
 * Rebuilds the content, then moves focus to the view whose content description matches the
 * view that had focus inside the content before.
 */
public final class FocusRestorer implements Function0<Object> {
    /**
     * True reads focus from the activity window; false reads it from dialog.
     */
    public final boolean useActivityFocus;
    public final MainActivity activity;
    public final Dialog dialog;
    public final SettingsContentView focusTarget;
    public final ActionHandler viewState;
    public final Ref.ObjectRef holder;
    public final LinkedHashMap ordering;
    public final MainActionHandler layoutState;
    public final ScrollView scrollView;
    /**
     * Passed unchanged to refreshFocus, together with scrollView and scrollY.
     */
    public final float scrollX;
    public final float scrollY;

    public FocusRestorer(boolean useActivityFocus, MainActivity activity, Dialog dialog, SettingsContentView focusTarget,
                  ActionHandler viewState, Ref.ObjectRef holder, LinkedHashMap ordering,
                  MainActionHandler layoutState, ScrollView scrollView,
                  float scrollX, float scrollY) {
        this.useActivityFocus = useActivityFocus;
        this.activity = activity;
        this.dialog = dialog;
        this.focusTarget = focusTarget;
        this.viewState = viewState;
        this.holder = holder;
        this.ordering = ordering;
        this.layoutState = layoutState;
        this.scrollView = scrollView;
        this.scrollX = scrollX;
        this.scrollY = scrollY;
    }

    @Override
    public final Object invoke() {
        View focus = this.useActivityFocus ? activity.getCurrentFocus() : this.dialog.getCurrentFocus();
        SettingsContentView focusTarget = this.focusTarget;
        CharSequence selectedDescription = null;
        if (focus != null) {
            // Focus outside the content, such as a button elsewhere in the window, is ignored, and
            // then no focus is moved afterwards.
            if (!PlaylistUtilsKt.isDescendantOf(focus, focusTarget)) {
                focus = null;
            }

            if (focus != null) {
                // This is read before refreshFocus runs, so the description comes from the view
                // that had focus before the rebuild. A view without a description gives null, and
                // then nothing is restored.
                selectedDescription = focus.getContentDescription();
            }
        }
        ActionHandler viewState = this.viewState;
        Ref.ObjectRef holder = this.holder;
        LinkedHashMap ordering = this.ordering;

        PlaylistUtilsKt.refreshFocus(viewState, holder, ordering, focusTarget, this.layoutState, this.scrollView, this.scrollX, this.scrollY);
        if (selectedDescription != null) {
            View view = PlaylistUtilsKt.findViewByDescription(focusTarget, selectedDescription);
            // When no view carries that description, focus stays wherever the rebuild left it.
            if (view != null) {
                view.requestFocus();
            }
        }

        return Unit.INSTANCE;
    }
}
