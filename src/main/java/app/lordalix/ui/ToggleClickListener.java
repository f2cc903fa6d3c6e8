/*
 * Click handler for a switch-style row. It flips a shared boolean, restyles the switch views
 * through ChannelRepository.styleSwitch, and reports the new value to a callback.
 */
package app.lordalix.ui;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Ref;
public final class ToggleClickListener implements View.OnClickListener {
    public final Function1 callback;
    public final FrameLayout container;
    public final View indicator;
    public final LinearLayout optionsRow;
    public final SettingsContentView options;
    public final Ref.BooleanRef toggleState;

    public ToggleClickListener(Ref.BooleanRef toggleState, Function1 callback, FrameLayout container, SettingsContentView options, LinearLayout optionsRow, View indicator) {
        this.toggleState = toggleState;
        this.callback = callback;
        this.container = container;
        this.options = options;
        this.optionsRow = optionsRow;
        this.indicator = indicator;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        Ref.BooleanRef toggleState = this.toggleState;
        // The state is flipped first, so styleSwitch and the callback both see the new value.
        // Because the BooleanRef is shared, any other holder sees it too. For example, false
        // becomes true and the callback receives true.
        toggleState.element = !toggleState.element;
        ChannelRepository.styleSwitch(this.container, this.options, toggleState, this.optionsRow, this.indicator);
        Boolean value = toggleState.element;
        this.callback.invoke(value);
    }
}
