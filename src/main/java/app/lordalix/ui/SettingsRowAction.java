/*
 * Runs one of two settings-row actions. Mode 0 reapplies playback settings to the activity. It
 * sets track preferences (flagging a non-live current item), restyles the player's subtitles,
 * clears activeRequests2, re-selects subtitles for non-live content, and re-renders the settings
 * view. Other modes open the network-buffer choice dialog.
 */
package app.lordalix.ui;

import app.lordalix.MainActivity;

import kotlin.Unit;
import kotlin.collections.ArraysKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import androidx.media3.ui.PlayerView;
public final class SettingsRowAction implements Function0 {
   public final int mode;
   public final MainActivity activity;
   public final PlaybackSettings prefs;
   public final SettingsContentView view;

   public SettingsRowAction(MainActivity mainActivity, PlaybackSettings playbackSettings, SettingsContentView settingsContentView, int i) {
      this.mode = i;
      this.activity = mainActivity;
      this.prefs = playbackSettings;
      this.view = settingsContentView;
   }

   @Override
   public final Object invoke() {
      switch(this.mode) {
         case 0:
            MainActivity current = this.activity;
            PlaybackSettings settings = this.prefs;
            // The flag is true only when currentChannel2 is set and contentType is not "live".
            current.applyTrackPreferences(current.currentChannel2 != null && !Intrinsics.areEqual(current.contentType, "live"));
            PlayerView videoView = current.videoView;
            if (videoView == null) {
               Intrinsics.throwUninitializedPropertyAccessException("video");
               throw null;
            }

            PlaylistUtilsKt.applySubtitleStyle(videoView.getSubtitleView(), settings);
            current.activeRequests2.clear();
            if (!Intrinsics.areEqual(current.contentType, "live")) {
               current.autoSelectSubtitles();
            }

            // Re-rendering comes last so the redrawn rows show the settings just applied.
            this.view.getRerender().invoke();
            return Unit.INSTANCE;
         default:
            MainActivity owner = this.activity;
            // The current buffer seconds, as a string, mark the preselected option among the fixed
            // 0 to 30 choices.
            PlaylistUtil.showChoiceDialog(owner, LocalizedStrings.translate(owner, "Network buffer"),
                  ArraysKt.asList(new String[]{"0", "1", "3", "5", "7", "10", "15", "20", "30"}),
                  String.valueOf(this.prefs.getNetworkBufferSeconds()), new MainActivityCallback(owner, 21), new PlaybackSettingsListener(this.prefs, this.view, 1));
            return Unit.INSTANCE;
      }
   }

   /** Runs the row's action again (SettingsChangeListener calls it after a preference changed). */
   public final void refresh() {
      invoke();
   }
}
