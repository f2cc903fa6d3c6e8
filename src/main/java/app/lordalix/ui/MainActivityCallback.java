/*
 * Groups many small single-argument actions of MainActivity into one Function1, chosen by the kind
 * set at construction. Some kinds store a setting in shared preferences and sometimes refresh
 * state afterwards. Some change the selection or navigation, some answer yes/no questions about a
 * channel or group, and some turn a value into a display string. Kind 16 seeks the player within
 * safe bounds. The return value depends on the kind: Unit for actions, a Boolean for the predicate
 * kinds, and a String or other result for the lookup kinds.
 */
package app.lordalix.ui;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.widget.Button;

import androidx.media3.common.Player;
import androidx.media3.exoplayer.ExoPlayer;

import app.lordalix.MainActivity;

import java.util.Set;
import kotlin.Result;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.RangesKt;

/**
 * Single-argument callback for MainActivity; {@link #kind} selects the action that is run.
 */
public final class MainActivityCallback implements Function1 {
   public final MainActivity activity;
   /**
    * Values 0 to 28 pick a case. Any other value falls to the default, which stores the argument
    * as the selected group.
    */
   public final int kind;

   /**
    * This constructor always sets kind 20, the offline smart-downloads toggle. The repository
    * argument is not kept.
    */
   public MainActivityCallback(ChannelRepository repository, MainActivity activity) {
      this.kind = 20;
      this.activity = activity;
   }

   @Override
   public final Object invoke(Object argument) {
      Unit unit = Unit.INSTANCE;
      MainActivity activity = this.activity;
      // The argument is cast to the type each case expects. A mismatched type throws
      // ClassCastException, and a null that gets unboxed throws NullPointerException.
      switch (this.kind) {
      case 0: {
         boolean enabled = (Boolean) argument;
         PinManager settings = activity.appSettings;
         if (settings == null) {
            Intrinsics.throwUninitializedPropertyAccessException("appSettings");
            throw null;
         }

         // apply() writes asynchronously. Only this kind then refreshes the EPG, and only when a
         // current channel exists.
         settings.prefs.edit().putBoolean("epg_enabled", enabled).apply();
         ChannelEntry current = activity.currentChannel2;
         if (current != null) {
            activity.refreshEpg(current);
         }
         return unit;
      }
      case 1: {
         boolean enabled = (Boolean) argument;
         PinManager settings = activity.appSettings;
         if (settings == null) {
            Intrinsics.throwUninitializedPropertyAccessException("appSettings");
            throw null;
         }

         settings.prefs.edit().putBoolean("zap_wrap_around", enabled).apply();
         return unit;
      }
      case 2: {
         boolean enabled = (Boolean) argument;
         PinManager settings = activity.appSettings;
         if (settings == null) {
            Intrinsics.throwUninitializedPropertyAccessException("appSettings");
            throw null;
         }

         settings.prefs.edit().putBoolean("zap_reverse_arrows", enabled).apply();
         return unit;
      }
      case 3: {
         boolean enabled = (Boolean) argument;
         Set types = MainActivity.contentTypes;
         // A new PlaybackSettings is created for each call instead of going through appSettings.
         new PlaybackSettings(activity).prefs.edit().putBoolean("auto_next", enabled).apply();
         return unit;
      }
      case 4: {
         int index = (Integer) argument;
         PinManager settings = activity.appSettings;
         if (settings == null) {
            Intrinsics.throwUninitializedPropertyAccessException("appSettings");
            throw null;
         }

         // Out-of-range indexes are clamped before indexing the enum entries, so 5 becomes 2 and
         // -1 becomes 0. The entry's name is what gets stored, then the strategy is applied.
         int clamped = RangesKt.coerceIn(index, 0, 2);
         ContentStrategy strategy = (ContentStrategy) ContentStrategy.entries.get(clamped);
         Intrinsics.checkNotNullParameter(strategy, "value");
         settings.prefs.edit().putString("content_strategy", strategy.name()).apply();
         activity.applyContentStrategy();
         return unit;
      }
      case 5: {
         CacheKey source = (CacheKey) argument;
         Set types = MainActivity.contentTypes;
         Intrinsics.checkNotNullParameter(source, "it");
         return activity.buildSourceKey(source, "live");
      }
      case 6: {
         String trailer = (String) argument;
         Set types = MainActivity.contentTypes;
         Intrinsics.checkNotNullParameter(trailer, "value");
         // The trailer is opened only when parsing gives something other than SearchPlaceholder;
         // otherwise a toast is shown instead.
         if (YoutubeLinkParser.parseVideoSource(trailer).equals(SearchPlaceholder.INSTANCE)) {
            activity.showToast("No playable trailer is available.");
         } else {
            // Any dialog already held in optionsDialog is dismissed first, so only the new one is
            // tracked.
            TrailerView previous = activity.optionsDialog;
            if (previous != null) {
               previous.dismiss();
            }

            // The dialog's callback is kind 19, which opens a URL in another app.
            TrailerView dialog = new TrailerView(activity, trailer, new MainActivityCallback(activity, 19));
            activity.optionsDialog = dialog;
            dialog.setOnDismissListener(new DismissHandler(activity, dialog, 2));
            dialog.show();
         }
         return unit;
      }
      case 7: {
         ChannelEntry other = (ChannelEntry) argument;
         Set types = MainActivity.contentTypes;
         Intrinsics.checkNotNullParameter(other, "other");
         activity.selectChannel(other);
         return unit;
      }
      case 8: {
         String group = (String) argument;
         Set types = MainActivity.contentTypes;
         Intrinsics.checkNotNullParameter(group, "group");
         activity.selectedCategory2 = group;
         return unit;
      }
      case 9: {
         ChannelEntry entry = (ChannelEntry) argument;
         Set types = MainActivity.contentTypes;
         Intrinsics.checkNotNullParameter(entry, "entry");
         activity.selectChannel(entry);
         return unit;
      }
      case 10: {
         String group = (String) argument;
         Set types = MainActivity.contentTypes;
         Intrinsics.checkNotNullParameter(group, "it");
         // Returns true only when favourites-only mode is off and the group equals the selected
         // category.
         return !activity.favoritesOnly && group.equals(activity.selectedCategory2);
      }
      case 11: {
         Button row = (Button) argument;
         Set types = MainActivity.contentTypes;
         Intrinsics.checkNotNullParameter(row, "row");
         // Removes from rightButtons every entry that ButtonMatcher accepts for this row.
         CollectionsKt.removeAll(activity.rightButtons, new ButtonMatcher(row, 1));
         return unit;
      }
      case 12: {
         ChannelEntry entry = (ChannelEntry) argument;
         Set types = MainActivity.contentTypes;
         Intrinsics.checkNotNullParameter(entry, "it");
         ChannelEntry current = activity.currentChannel2;
         String currentId = current != null ? current.id : null;
         // A channel counts as current only when both id and url are equal. With no current
         // channel, both sides compare against null.
         if (!Intrinsics.areEqual(entry.id, currentId)) {
            return false;
         }

         ChannelEntry currentAgain = activity.currentChannel2;
         String currentUrl = currentAgain != null ? currentAgain.url : null;
         return Intrinsics.areEqual(entry.url, currentUrl);
      }
      case 13: {
         ChannelEntry entry = (ChannelEntry) argument;
         Set types = MainActivity.contentTypes;
         Intrinsics.checkNotNullParameter(entry, "it");
         activity.checkParentalLock(entry);
         return unit;
      }
      case 14: {
         Button row = (Button) argument;
         Set types = MainActivity.contentTypes;
         Intrinsics.checkNotNullParameter(row, "row");
         Object tag = row.getTag(2131165297);
         String key;
         // Only a String tag is used as a key; any other tag value means no key.
         if (tag instanceof String) {
            key = (String) tag;
         } else {
            key = null;
         }

         if (key != null) {
            PlaybackEntryState picker = activity.hiddenPicker;
            // hiddenPicker is cleared only when it refers to the same channel key as the row being
            // detached.
            if (picker != null && activity.channelKey(picker.entry).equals(key)) {
               activity.hiddenPicker = null;
            }
         }

         // The row is then detached: it is removed from leftButtons and loses its tag, its
         // listeners and its drawables.
         CollectionsKt.removeAll(activity.leftButtons, new ButtonMatcher(row, 3));
         row.setTag(2131165297, null);
         row.setOnLongClickListener(null);
         row.setOnTouchListener(null);
         row.setCompoundDrawablesRelative(null, null, null, null);
         return unit;
      }
      case 15: {
         ChannelEntry entry = (ChannelEntry) argument;
         Set types = MainActivity.contentTypes;
         Intrinsics.checkNotNullParameter(entry, "entry");
         return activity.isEntryVisible(entry);
      }
      case 16: {
         // The offset is a signed number of milliseconds added to the current position.
         long offset = (Long) argument;
         Player active = activity.player;
         if (active != null && active.isCurrentMediaItemSeekable()) {
            ExoPlayer current = activity.player;
            if (current == null) {
               Intrinsics.throwUninitializedPropertyAccessException("player");
               throw null;
            }

            // The target is clamped to at least 0, and, when the duration is positive, to at most
            // the duration minus 1000. For example, at 5000 with an offset of -10000 the target
            // becomes 0. With a duration of 60000, a target of 65000 becomes 59000. A duration
            // under 1000 leaves the upper bound at 0.
            long target = current.getCurrentPosition() + offset;
            long maxPosition = 0L;
            if (target < 0L) {
               target = 0L;
            }

            ExoPlayer withDuration = activity.player;
            if (withDuration == null) {
               Intrinsics.throwUninitializedPropertyAccessException("player");
               throw null;
            }

            if (withDuration.getDuration() > 0L) {
               ExoPlayer forLimit = activity.player;
               if (forLimit == null) {
                  Intrinsics.throwUninitializedPropertyAccessException("player");
                  throw null;
               }

               // Keep the seek target at least one second before the end.
               long limit = forLimit.getDuration() - 1000;
               if (limit >= 0L) {
                  maxPosition = limit;
               }
               if (target > maxPosition) {
                  target = maxPosition;
               }
            }

            Player seeker = activity.player;
            if (seeker == null) {
               Intrinsics.throwUninitializedPropertyAccessException("player");
               throw null;
            }

            seeker.seekTo(target);
         } else {
            // When the media is not seekable, no seek happens and the playback state is refreshed
            // instead.
            activity.updatePlaybackState(false);
         }
         return unit;
      }
      case 17: {
         String key = (String) argument;
         Set types = MainActivity.contentTypes;
         Intrinsics.checkNotNullParameter(key, "key");
         // Moving away from search cancels the search, and moving away from "my" cancels the
         // subtitle task.
         if (!key.equals("search")) {
            activity.cancelSearch(false);
         }

         if (!key.equals("my")) {
            activity.cancelSubtitleTask(false);
         }

         // For any key except settings, if the loading dialog is showing, openCategory is used
         // instead of selectCategory.
         if (!key.equals("settings")) {
            Dialog dialog = activity.loadingDialog;
            if (dialog != null && dialog.isShowing()) {
               activity.openCategory(key);
               return unit;
            }
         }

         activity.selectCategory(key);
         return unit;
      }
      case 18: {
         String current = (String) argument;
         Set types = MainActivity.contentTypes;
         Intrinsics.checkNotNullParameter(current, "it");
         // Prompts for a new PIN. The prompt's action gets the current PIN passed in as the
         // argument.
         activity.showPinDialog(LocalizedStrings.translate(activity, "New PIN (4–12 digits)"), new MainActivityAction2(activity, current, 3));
         return unit;
      }
      case 19: {
         String url = (String) argument;
         Set types = MainActivity.contentTypes;
         Intrinsics.checkNotNullParameter(url, "url");
         Object result;
         try {
            // Failure to start the viewer, for example when no app handles the URL, is caught and
            // reported with a toast.
            activity.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(url)));
            result = unit;
         } catch (Throwable e) {
            result = new Result.Failure(e);
         }

         if ((result instanceof Result.Failure ? ((Result.Failure) result).exception : null) != null) {
            activity.showToast("No app can open this trailer.");
         }
         return unit;
      }
      case 20: {
         boolean enabled = (Boolean) argument;
         Set types = MainActivity.contentTypes;
         Object result;
         try {
            OfflineManager manager = OfflineManager.Companion.getInstance(activity);
            // commit() writes synchronously and returns false on failure. That false is turned
            // into an exception so it takes the same toast path. The job is scheduled only when
            // enabling.
            if (!manager.prefs.edit().putBoolean("smart_downloads", enabled).commit()) {
               throw new IllegalStateException("Check failed.");
            }

            if (enabled) {
               manager.scheduleJob();
            }
            result = unit;
         } catch (Throwable e) {
            result = new Result.Failure(e);
         }

         if ((result instanceof Result.Failure ? ((Result.Failure) result).exception : null) != null) {
            activity.showToast("Offline storage is unavailable.");
         }
         return unit;
      }
      case 21: {
         String seconds = (String) argument;
         Set types = MainActivity.contentTypes;
         Intrinsics.checkNotNullParameter(seconds, "it");
         String label;
         // "0" maps to a translated "Automatic" and "7" has its own fixed label. Any other value
         // shows as the number plus " s", so "15" gives "15 s".
         if (seconds.equals("0")) {
            label = LocalizedStrings.translate(activity, "Automatic");
         } else if (seconds.equals("7")) {
            label = "Medium · 7 s";
         } else {
            label = seconds + " s";
         }
         return label;
      }
      case 22: {
         boolean queued = (Boolean) argument;
         // No toast is shown while isLoading2 is set.
         if (!activity.isLoading2) {
            String message;
            if (queued) {
               message = "Download queued · Wi-Fi only";
            } else {
               message = "Download could not be prepared.";
            }

            activity.showToast(message);
         }
         return unit;
      }
      case 23: {
         String text = (String) argument;
         Set types = MainActivity.contentTypes;
         Intrinsics.checkNotNullParameter(text, "it");
         return LocalizedStrings.translate(activity, text);
      }
      case 24: {
         ChannelEntry entry = (ChannelEntry) argument;
         Set types = MainActivity.contentTypes;
         Intrinsics.checkNotNullParameter(entry, "it");
         return activity.channelKey(entry);
      }
      case 25: {
         String key = (String) argument;
         Set types = MainActivity.contentTypes;
         Intrinsics.checkNotNullParameter(key, "it");
         return PlaylistUtil.loadEpg(activity, key, false);
      }
      case 26: {
         String ignored = (String) argument;
         Set types = MainActivity.contentTypes;
         Intrinsics.checkNotNullParameter(ignored, "<unused var>");
         // The message is posted through mainHandler rather than shown directly on the calling
         // thread.
         activity.mainHandler.post(new MainActivityTask2(activity, "Could not save securely on this device. Please try again.", 2));
         return unit;
      }
      case 27: {
         ((Integer) argument).intValue();
         Set types = MainActivity.contentTypes;
         activity.mainHandler.post(new MainActivityTask2(activity, "Secure storage on this device had to be reset. Saved playlists or logins could not be recovered. Please add them again.", 2));
         return unit;
      }
      case 28: {
         String ignored = (String) argument;
         Set types = MainActivity.contentTypes;
         Intrinsics.checkNotNullParameter(ignored, "<unused var>");
         // The string argument is ignored; any call just reschedules auto-hide.
         activity.scheduleAutoHide();
         return unit;
      }
      default: {
         String group = (String) argument;
         Set types = MainActivity.contentTypes;
         Intrinsics.checkNotNullParameter(group, "group");
         activity.selectedCategory2 = group;
         return unit;
      }
      }
   }

   /**
    * This is the general constructor. The kind chosen here decides the case that invoke runs.
    */
   public MainActivityCallback(MainActivity activity, int kind) {
      this.kind = kind;
      this.activity = activity;
   }
}
