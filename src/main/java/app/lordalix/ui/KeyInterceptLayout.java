/*
 * Vertical LinearLayout that offers each key-down event to the editor dialog's direction handler
 * before normal dispatch. If the handler returns true the event is consumed; otherwise the event
 * reaches the children as usual.
 */
package app.lordalix.ui;

import android.view.KeyEvent;
import android.widget.LinearLayout;

import app.lordalix.MainActivity;

public final class KeyInterceptLayout extends LinearLayout {
    public final CategoryEditorDialog host;

    public KeyInterceptLayout(CategoryEditorDialog host, MainActivity activity) {
        super(activity);

        this.host = host;
        this.setOrientation(LinearLayout.VERTICAL);
    }

    @Override
    public final boolean dispatchKeyEvent(KeyEvent event) {
        // Only ACTION_DOWN is offered, so the handler sees each press once and never the matching
        // key-up.
        if (event.getAction() == KeyEvent.ACTION_DOWN && this.host.handleDirectionKey(event.getKeyCode())) {
            return true;
        }
        return super.dispatchKeyEvent(event);
    }
}
