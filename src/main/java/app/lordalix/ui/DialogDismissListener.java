/*
 * Dismiss handler whose $r8$classId picks the action. 0 clears controlsShown; 1 clears
 * activeDialog and restarts the auto-hide timer; any other id removes the NextEpisodeDialog's task
 * from its handler.
 */
package app.lordalix.ui;

import android.content.DialogInterface;

import app.lordalix.MainActivity;

public final class DialogDismissListener implements DialogInterface.OnDismissListener {
   public final int $r8$classId;
   public final Object f$0;

   @Override
   public final void onDismiss(DialogInterface dialogInterface) {
      switch (this.$r8$classId) {
         case 0:
            ((MainActivity) this.f$0).controlsShown = false;
            break;
         case 1:
            MainActivity mainActivity = (MainActivity) this.f$0;
            mainActivity.activeDialog = null;
            mainActivity.scheduleAutoHide();
            break;
         default:
            NextEpisodeDialog delayedRunnableHolder = (NextEpisodeDialog) this.f$0;
            // removeCallbacks drops every still-pending post of task, so it cannot run after the
            // dialog is gone.
            delayedRunnableHolder.handler.removeCallbacks(delayedRunnableHolder.task);
            break;
      }
   }

   public DialogDismissListener(int i, Object obj) {
      this.$r8$classId = i;
      this.f$0 = obj;
   }
}
