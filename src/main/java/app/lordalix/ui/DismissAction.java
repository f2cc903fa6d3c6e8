/*
 * Wraps two details-dialog actions as a no-argument callback. Mode 0 dismisses the dialog. Any
 * other mode invokes the catalogue callback with false for non-series items; for series it prefers
 * the resume episode through the episode handler.
 */
package app.lordalix.ui;

public final class DismissAction implements kotlin.jvm.functions.Function0 {
   public final int mode;
   public final VodDetailsDialog dialog;

   public DismissAction(VodDetailsDialog vodDetailsDialog, int i) {
      this.mode = i;
      this.dialog = vodDetailsDialog;
   }

   @Override
   public final Object invoke() {
      switch(this.mode) {
         case 0:
            this.dialog.dismiss();
            return kotlin.Unit.INSTANCE;
         default:
            VodDetailsDialog details = this.dialog;
            boolean isSeries = details.item.series;
            ActionCallback catalog = details.catalog;
            if (!isSeries) {
               catalog.invoke(Boolean.FALSE);
            } else {
               ChannelEntry resumeEpisode = details.findResumeEpisode();
               EpisodeActionHandler episodeSource = details.episodeSource;
               if (resumeEpisode != null && episodeSource != null) {
                  episodeSource.invoke(resumeEpisode, Boolean.FALSE);
               } else if (details.episodesPending || episodeSource == null) {
                  catalog.invoke(Boolean.FALSE);
               }
            }

            return kotlin.Unit.INSTANCE;
      }
   }
}
