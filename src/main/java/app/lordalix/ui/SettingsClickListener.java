/*
 * Click listener whose every kind, 0, 1 or any other, makes the same addRelease call on the
 * PlaylistPanel's host, so kind does not change the result.
 */
package app.lordalix.ui;

import android.view.View;

public final class SettingsClickListener implements View.OnClickListener {
    public final int kind;
    public final PlaylistPanel host;

    public SettingsClickListener(PlaylistPanel playlistPanel, int kind) {
        this.kind = kind;
        this.host = playlistPanel;
    }

    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                this.host.host.addRelease();
                return;
            case 1:
                this.host.host.addRelease();
                return;
            default:
                this.host.host.addRelease();
                return;
        }
    }
}
