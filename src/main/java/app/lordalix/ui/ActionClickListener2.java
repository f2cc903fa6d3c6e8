/*
 * Click listener that forwards every click to the target PlaylistManager's onAddClicked; both
 * switch branches make the same call, so the stored mode does not change what happens.
 */
package app.lordalix.ui;

import android.view.View;

public final class ActionClickListener2 implements android.view.View.OnClickListener {
    public final PlaylistManager target;
    public final int mode;

    public ActionClickListener2(PlaylistManager target, int mode) {
        this.mode = mode;
        this.target = target;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.mode) {
            case 0:
                this.target.onAddClicked();
                return;
            default:
                this.target.onAddClicked();
                return;
        }
    }
}
