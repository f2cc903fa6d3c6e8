/*
 * Handles a click on one option of a settings selection. It writes its value into a Ref holder,
 * which may be shared with other listeners, and then calls refreshFocus. That call receives the
 * nav item, the options map, the host, the handler, the scroll view and the start coordinates.
 */
package app.lordalix.ui;

import android.view.View;
import android.widget.ScrollView;

import java.util.LinkedHashMap;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;

public final class SelectionClickListener implements View.OnClickListener {
    /**
     * Holds the currently selected value; this listener compares its own value against it and
     * replaces it on a click.
     */
    public final Ref.ObjectRef state;
    public final String value;
    public final ActionHandler container;
    public final LinkedHashMap options;
    public final SettingsContentView host;
    public final MainActionHandler adapter;
    public final ScrollView scroll;
    /**
     * startX and startY are passed unchanged to refreshFocus.
     */
    public final float startX;
    public final float startY;

    public SelectionClickListener(Ref.ObjectRef ref, String str, ActionHandler navItem, LinkedHashMap linkedHashMap, SettingsContentView settingsContentView, MainActionHandler mainActionHandler, ScrollView scrollView, float startX, float startY) {
        this.state = ref;
        this.value = str;
        this.container = navItem;
        this.options = linkedHashMap;
        this.host = settingsContentView;
        this.adapter = mainActionHandler;
        this.scroll = scrollView;
        this.startX = startX;
        this.startY = startY;
    }

    @Override
    public final void onClick(View view) {
        // Clicking the value that is already selected does nothing, so no refresh runs.
        if (!Intrinsics.areEqual(this.state.element, this.value)) {
            this.state.element = this.value;
            PlaylistUtilsKt.refreshFocus(this.container, this.state, this.options, this.host, this.adapter, this.scroll, this.startX, this.startY);
        }
    }
}
