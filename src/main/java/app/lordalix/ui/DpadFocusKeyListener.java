/*
 * Moves focus when D-pad keys are pressed in the settings content. Up goes to the second view of
 * the stored pair, and down goes to the host's default focus view. Other keys, key releases and
 * missing targets return false, so the event passes on to other handlers.
 */
package app.lordalix.ui;

import android.view.KeyEvent;
import android.view.View;

import kotlin.Pair;

public final class DpadFocusKeyListener implements View.OnKeyListener {

    public final SettingsContentView host;

    public final Pair focusTargets;

    public DpadFocusKeyListener(SettingsContentView settingsContentView, Pair pair) {
        this.host = settingsContentView;
        this.focusTargets = pair;
    }

    @Override
    public final boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
        // Only ACTION_DOWN (0) is handled, so one press moves focus once and not again on release.
        if (keyEvent.getAction() != 0) {
            return false;
        }
        // 19 is KEYCODE_DPAD_UP, and 20 below is KEYCODE_DPAD_DOWN. The pair's second element is
        // cast to UnderlineButton.
        if (keyCode == 19) {
            Pair pair = this.focusTargets;
            if (pair == null || (view = (UnderlineButton) pair.getSecond()) == null) {
                return false;
            }
        } else {
            if (keyCode != 20) {
                return false;
            }
            view = this.host.getDefaultFocus();
            if (view == null) {
                return false;
            }
        }
        // The result of requestFocus is returned, so the key counts as consumed only when focus
        // actually moved.
        return view.requestFocus();
    }
}
