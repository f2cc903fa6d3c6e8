/*
 * Links a seek bar whose progress is in seconds to the player's position. During a drag only the
 * position label moves, and the seek happens when the drag ends. Other user changes seek at once.
 * Each change restarts the controls' hide timer.
 */
package app.lordalix.ui;

import android.widget.SeekBar;
import android.widget.TextView;

import androidx.media3.common.Player;
public final class SeekBarListener implements android.widget.SeekBar.OnSeekBarChangeListener {
   public final VodControls playerControls;

   public SeekBarListener(VodControls vodControls) {
      this.playerControls = vodControls;
   }

   @Override
   public final void onProgressChanged(SeekBar seekBar, int i, boolean z) {
      // Changes not made by the user (z false) are ignored, so programmatic progress updates never
      // trigger a seek.
      if (!z) {
         return;
      }
      VodControls vodControls = this.playerControls;
      TextView textView = vodControls.positionView;
      // Progress is in seconds; 90 becomes 90000 ms.
      long j = i * 1000L;
      textView.setText(MediaHelpers.formatDuration(j));
      // While seeking is set by onStartTrackingTouch, only the label updates; seeks from the
      // keyboard or D-pad happen at once.
      if (!vodControls.seeking) {
         ((Player) vodControls.host.getPlayer()).seekTo(j);
      }
      vodControls.scheduleHide();
   }

   @Override
   public final void onStartTrackingTouch(SeekBar seekBar) {
      VodControls vodControls = this.playerControls;
      vodControls.seeking = true;
      // Stops the periodic progress task so it cannot move the thumb during a drag.
      vodControls.handler.removeCallbacks(vodControls.progressUpdateTask);
   }

   @Override
   public final void onStopTrackingTouch(SeekBar seekBar) {
      VodControls vodControls = this.playerControls;
      vodControls.seeking = false;
      ((Player) vodControls.host.getPlayer()).seekTo(seekBar.getProgress() * 1000L);
      vodControls.scheduleHide();
   }
}
