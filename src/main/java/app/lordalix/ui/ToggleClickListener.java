package app.lordalix.ui;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

/**
 * Flips the boolean in toggleState, restyles the views, then reports the new value.
 */
public final class ToggleClickListener implements View.OnClickListener {
    public final j1.l_2 callback;
    public final FrameLayout container;
    public final View indicator;
    public final LinearLayout optionsRow;
    public final SettingsContentView options;
    public final k1.i_2 toggleState;

    public ToggleClickListener(k1.i_2 toggleState, j1.l_2 callback, FrameLayout container, SettingsContentView options, LinearLayout optionsRow, View indicator) {
        this.toggleState = toggleState;
        this.callback = callback;
        this.container = container;
        this.options = options;
        this.optionsRow = optionsRow;
        this.indicator = indicator;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        k1.i_2 toggleState = this.toggleState;
        // The flip comes before styleSwitch and the callback, so both see the new value, not the
        // old one.
        toggleState.i = !toggleState.i;
        DataRepository.styleSwitch(this.container, this.options, toggleState, this.optionsRow, this.indicator);
        Boolean value = toggleState.i;
        this.callback.a(value);
    }
}
