/*
 * Forwards a click to the playlist panel's onRowClick with the row layout and key captured at
 * construction. Both mode values make the same call.
 */
package app.lordalix.ui;

import android.view.View;
import android.widget.LinearLayout;

public final class LayoutClickListener implements View.OnClickListener {
    public final int mode;
    public final PlaylistPanel owner;
    public final LinearLayout layout;
    public final String key;

    public LayoutClickListener(PlaylistPanel owner, LinearLayout layout, String str, int i) {
        this.mode = i;
        this.owner = owner;
        this.layout = layout;
        this.key = str;
    }

    /**
     * The clicked view is ignored; the stored layout is passed instead.
     */
    public final void onClick(View view) {
        switch (this.mode) {
            case 0:
                this.owner.onRowClick(this.layout, this.key);
                return;
            default:
                this.owner.onRowClick(this.layout, this.key);
                return;
        }
    }
}
