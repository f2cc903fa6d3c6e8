/*
 * Keeps VodControls in step with the player. A change in playing state decides between scheduling
 * the controls to hide and keeping them shown, and every batch of player events refreshes the
 * controls while they are visible.
 */
package app.lordalix.ui;

import androidx.media3.common.Player;
import androidx.media3.exoplayer.ExoPlayer;

import kotlin.jvm.internal.Intrinsics;

public final class PlayerListener implements Player.Listener {
    public final VodControls owner;

    public PlayerListener(VodControls vodControls) {
        owner = vodControls;
    }

    @Override // Player.Listener
    public final void onIsPlayingChanged(boolean z) {
        VodControls vodControls = owner;
        ExoPlayer exoPlayerD = vodControls.host.getPlayer();
        // While playing, or while the controls are already hidden, it only defers to scheduleHide.
        if (z || !vodControls.controlsShown) {
            vodControls.scheduleHide();
            return;
        }
        ExoPlayer exoPlayerHolder = (ExoPlayer) exoPlayerD;
        // If the player is paused but still wants to play and has not ended (state 4 is ended),
        // the controls still hide later; a real pause or the end of playback keeps them shown.
        if (exoPlayerHolder.getPlayWhenReady()) {
            if (exoPlayerHolder.getPlaybackState() != 4) {
                vodControls.scheduleHide();
                return;
            }
        }
        vodControls.show(false);
    }

    @Override // Player.Listener
    public final void onEvents(Player exoPlayerHolder, Player.Events j_2) {
        Intrinsics.checkNotNullParameter(exoPlayerHolder, "player");
        VodControls vodControls = owner;
        if (vodControls.controlsShown) {
            vodControls.updateUi();
        }
    }
}
