package app.lordalix.ui;

import androidx.media3.exoplayer.ExoPlayer;

import s.J_2;
import s.K_2;

public final class PlayerListener implements K_2 {
    public final VodControls owner;

    public PlayerListener(VodControls vodControls) {
        owner = vodControls;
    }

    @Override // s.K_2
    public final void G(boolean z) {
        VodControls vodControls = owner;
        ExoPlayer exoPlayerD = vodControls.host.getPlayer();
        if (z || !vodControls.controlsShown) {
            vodControls.scheduleHide();
            return;
        }
        B.N_2 exoPlayerHolder = (B.N_2) exoPlayerD;
        if (exoPlayerHolder.E()) {
            if (exoPlayerHolder.F() != 4) {
                vodControls.scheduleHide();
                return;
            }
        }
        vodControls.show(false);
    }

    @Override // s.K_2
    public final void t(B.N_2 exoPlayerHolder, J_2 j_2) {
        k1.f_2.e(exoPlayerHolder, "player");
        VodControls vodControls = owner;
        if (vodControls.controlsShown) {
            vodControls.updateUi();
        }
    }
}
