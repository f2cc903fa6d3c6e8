/*
 * Forwards a focus change on a playlist type tab to PlaylistPanel, and the constructor's argument
 * order picks the action.
 */
package app.lordalix.ui;

import android.view.View;
import android.widget.TextView;

public final class FocusChangeHandler2 implements View.OnFocusChangeListener {
    public final TextView label;
    public final PlaylistPanel host;
    public final String text;
    public final int mode;

    public FocusChangeHandler2(PlaylistPanel syncController, String str, TextView textView) {
        this.mode = 1;
        this.host = syncController;
        this.text = str;
        this.label = textView;
    }

    @Override // android.view.View.OnFocusChangeListener
    public final void onFocusChange(View view, boolean z) {
        // Mode 0, from the (panel, TextView, String) constructor, calls updateTypeTab and ignores
        // the focus flag; mode 1, from (panel, String, TextView), passes the flag to
        // applyTypeTabStyle.
        switch (this.mode) {
            case 0:
                this.host.updateTypeTab(this.label, this.text);
                return;
            default:
                PlaylistPanel.applyTypeTabStyle(this.host, this.text, this.label, z);
                return;
        }
    }

    public FocusChangeHandler2(PlaylistPanel syncController, TextView textView, String str) {
        this.mode = 0;
        this.host = syncController;
        this.label = textView;
        this.text = str;
    }
}
