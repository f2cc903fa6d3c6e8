/*
 * Combines several unrelated one-argument callbacks in one Function1, choosing the behaviour by
 * mode. Each mode reads context, second and argument as different types. The modes insert a
 * catalogue row, schedule a favourites task, save the audio or subtitle-background choice, match a
 * cache key, submit background tasks, confirm a PIN, record a pending offline entry, or finish a
 * playlist edit. Every branch casts its fields to the types it expects, so the creator must pass
 * matching objects for the chosen mode. Any throwable from a branch leaves through sneakyThrow
 * unchanged.
 */
package app.lordalix.ui;

import android.content.SharedPreferences;
import android.database.sqlite.SQLiteStatement;
import android.widget.TextView;

import app.lordalix.MainActivity;

import java.io.InterruptedIOException;
import java.util.ArrayList;
import java.util.Set;
import java.util.concurrent.ThreadPoolExecutor;

import org.json.JSONObject;

import androidx.media3.common.TrackSelectionParameters;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.sqlite.db.SupportSQLiteStatement;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;
import kotlin.ranges.RangesKt;
import kotlin.text.StringsKt;

public final class CatalogueAction implements Function1 {
   /**
    * Selects the branch of invoke. The three-argument MainActivity constructor fixes it to 3; the
    * other constructors take it from the caller.
    */
   public final int mode;
   /**
    * In mode 0 this is the insert statement wrapper, second is the saved-row counter and argument
    * is the stream type; the other modes reuse the three fields for other types.
    */
   public final Object context;
   public final Object second;
   public final Object argument;

   /**
    * Builds the mode-3 matcher: the activity, the credentials whose key is derived per item, and
    * the key string to match.
    */
   public CatalogueAction(MainActivity mainActivity, CacheKey cacheKey, String string) {
      this.mode = 3;
      this.context = mainActivity;
      this.second = cacheKey;
      this.argument = string;
   }

   @Override
   public final Object invoke(Object p0) {
      try {
         switch(this.mode) {
            case 0:
               ChannelEntry channel2 = (ChannelEntry)p0;
               Intrinsics.checkNotNullParameter(channel2, "e");
               // Checking the interrupt flag before each row lets a cancelled import stop between
               // inserts, failing with InterruptedIOException.
               if (Thread.currentThread().isInterrupted()) {
                  throw new InterruptedIOException("Catalogue import cancelled");
               } else {
                  StatementWrapper row = (StatementWrapper)this.context;
                  // Only parameters 3 to 12 are bound per row.
                  row.bindString2(3, channel2.id);
                  row.bindString2(4, channel2.name);
                  String group2 = channel2.group;
                  // Blank groups, including whitespace-only ones, are stored as "Other".
                  if (StringsKt.isBlank(group2)) {
                     group2 = "Other";
                  }

                  row.bindString2(5, group2);
                  row.bindString2(6, channel2.channelNumber);
                  row.bindLong2(7, (long)channel2.categoryOrder);
                  row.bindString2(8, channel2.artwork);
                  row.bindString2(9, channel2.epgId);
                  row.bindString2(10, channel2.rating);
                  String streamType = (String)this.argument;
                  String extension;
                  // For movies the extension comes from the URL. A URL ending in 12.mkv?t=1 gives
                  // "mkv?t=1" after the last dot, then "mkv" before the '?'. A URL with no dot
                  // gives "mp4", and non-movie rows store an empty extension.
                  if (Intrinsics.areEqual(streamType, "movie")) {
                     String afterDot = StringsKt.substringAfterLast(channel2.url, '.', "mp4");
                     extension = StringsKt.substringBefore(afterDot, '?', afterDot);
                  } else {
                     extension = "";
                  }

                  row.bindString2(11, extension);
                  row.bindLong2(12, channel2.added);
                  long insertWithOnConflict;
                  // The wrapper holds either a framework statement or a support-library one.
                  switch(row.kind) {
                     case 0:
                        insertWithOnConflict = ((SQLiteStatement)row.delegate).executeInsert();
                        break;
                     default:
                        insertWithOnConflict = ((SupportSQLiteStatement)row.delegate).executeInsert();
                        break;
                  }
                  // executeInsert returns -1 when no row was inserted, and that aborts the import.
                  // Each successful insert adds one to the shared counter held in second.
                  if (insertWithOnConflict == -1L) {
                     throw new IllegalStateException("Could not save catalogue row");
                  } else {
                     ((Ref.IntRef)this.second).element = ((Ref.IntRef)this.second).element + 1;
                     return Unit.INSTANCE;
                  }
               }
            case 1:
               Function1 done = (Function1)p0;
               Intrinsics.checkNotNullParameter(done, "done");
               MainActivity activity1 = (MainActivity)this.context;
               // The timestamp is read on the calling thread before the work is handed to the
               // activity's favourite executor, together with done, the cache key and the offline
               // manager.
               long now = activity1.clock.now();
               ThreadPoolExecutor executor = activity1.favoriteExecutor;
               activity1.getClass();
               executor.execute(new MainActivityTask3(activity1, done, (CacheKey)this.argument, now, (OfflineManager)this.second, 0));
               return Unit.INSTANCE;
            case 2:
               String value2 = (String)p0;
               Intrinsics.checkNotNullParameter(value2, "it");
               PlaybackSettings audioSettings = (PlaybackSettings)this.context;
               // Saves the chosen audio value, then clears overrides of track type 1 (audio in
               // Media3) so selection falls back to the player's parameters, and finally runs the
               // follow-up task.
               audioSettings.prefs.edit().putString("vod_audio", value2).apply();
               ExoPlayer player = ((MainActivity)this.argument).player;
               // An unset player raises UninitializedPropertyAccessException; the throw null after
               // it is never reached.
               if (player == null) {
                  Intrinsics.throwUninitializedPropertyAccessException("player");
                  throw null;
               } else {
                  TrackSelectionParameters parameters = player.getTrackSelectionParameters();
                  TrackSelectionParameters.Builder builder = parameters.buildUpon();
                  builder.clearOverridesOfType(1);
                  player.setTrackSelectionParameters(builder.build());
                  ((PlayerTask)this.second).invoke();
                  return Unit.INSTANCE;
               }
            case 3:
               ChannelEntry item3 = (ChannelEntry)p0;
               Intrinsics.checkNotNullParameter(item3, "it");
               // Returns a Boolean: true when the item's cache key under the stored credentials
               // equals the argument string. libraryPreferences must be initialised or the check
               // throws.
               if (((MainActivity)this.context).libraryPreferences == null) {
                  Intrinsics.throwUninitializedPropertyAccessException("libraryPreferences");
                  throw null;
               } else {
                  return LibraryStore.cacheKey((CacheKey)this.second, item3).equals((String)this.argument);
               }
            case 4:
               String value = (String)p0;
               Intrinsics.checkNotNullParameter(value, "value");
               // Any choice other than "Off" turns the background on. The colour index is the
               // choice's position in the option list minus one, clamped to 0..2. With [Off, x, y,
               // z], "y" at index 2 gives 1, and a value missing from the list gives -2, clamped
               // to 0.
               boolean enabled = !value.equals("Off");
               PlaybackSettings subtitleSettings = (PlaybackSettings)this.context;
               SharedPreferences prefs = subtitleSettings.prefs;
               prefs.edit().putBoolean("sub_background", enabled).apply();
               // The colour is written only when isSubBackgroundEnabled reports the background on
               // after the boolean was saved.
               if (subtitleSettings.isSubBackgroundEnabled()) {
                  int colorIndex = ((ArrayList)this.argument).indexOf(value) - 1;
                  prefs.edit().putInt("sub_background_color", RangesKt.coerceIn(colorIndex, 0, 2)).apply();
               }

               ((SettingsRowAction)this.second).invoke();
               return Unit.INSTANCE;
            case 5:
               String value3 = (String)p0;
               Intrinsics.checkNotNullParameter(value3, "it");
               MainActivity activity5 = (MainActivity)this.context;
               // Submits a mode-4 BackgroundTask built from the argument string, the set in second
               // and the chosen value.
               activity5.submitTask(new BackgroundTask(activity5, (String)this.argument, (Set)this.second, value3, 4));
               return Unit.INSTANCE;
            case 6:
               String confirmation = (String)p0;
               Intrinsics.checkNotNullParameter(confirmation, "confirmation");
               String newPin = (String)this.argument;
               MainActivity activity6 = (MainActivity)this.context;
               // The PIN typed first (argument) must equal the confirmation. A mismatch only shows
               // a translated toast; a match submits an ActionTask with the new PIN and second.
               if (!Intrinsics.areEqual(newPin, confirmation)) {
                  activity6.getClass();
                  activity6.showToast(LocalizedStrings.translate(activity6, "PINs do not match."));
               } else {
                  activity6.submitTask(new ActionTask(activity6, newPin, (String)this.second, 3));
               }

               return Unit.INSTANCE;
            case 7:
               JSONObject state = (JSONObject)p0;
               Intrinsics.checkNotNullParameter(state, "it");
               // Adds an entry under the state's "pending" object, holding the offline record's
               // JSON and an empty "old". It is keyed by sha256Hex of host, id and url joined by
               // "/", so host h, id 7, url u hash "h/7/u". A missing "pending" throws
               // JSONException, which is rethrown.
               JSONObject pending = state.getJSONObject("pending");
               String host = (String)this.argument;
               ChannelEntry entry2 = (ChannelEntry)this.context;
               Intrinsics.checkNotNullParameter(entry2, "entry");
               pending.put(PlaylistUtilsKt.sha256Hex(host + "/" + entry2.id + "/" + entry2.url), new JSONObject().put("record", ((OfflineRecord)this.second).toJson()).put("old", ""));
               return Unit.INSTANCE;
            default:
               // Calls source.runOnUiThread() first when a source is set. A null result clears the
               // edited playlist and rebuilds the list and form. A string re-enables the save
               // button and shows that string as a message.
               String playlist = (String)p0;
               GroupListSource source = (GroupListSource)this.context;
               if (source != null) {
                  source.runOnUiThread();
               }

               PlaylistPanel panel = (PlaylistPanel)this.argument;
               if (playlist == null) {
                  panel.editPlaylist = null;
                  panel.refreshPlaylists();
                  panel.refreshForm();
               } else {
                  Object saveButton = ((Ref.ObjectRef)this.second).element;
                  if (saveButton == null) {
                     Intrinsics.throwUninitializedPropertyAccessException("saveButton");
                     throw null;
                  }

                  ((TextView)saveButton).setEnabled(true);
                  panel.host.showMessage(playlist);
               }

               return Unit.INSTANCE;
         }
      } catch (Throwable thrown) {
         // sneakyThrow always throws, so this statement never completes; the original exception
         // propagates unwrapped.
         throw sneakyThrow(thrown);
      }
   }

   /**
    * Same fields as the other generic constructor; only the parameter order differs.
    */
   public CatalogueAction(Object context, Object argument, Object second, int mode) {
      this.mode = mode;
      this.context = context;
      this.argument = argument;
      this.second = second;
   }

   /**
    * Here argument is typed as String, which suits the modes that cast argument to String.
    */
   public CatalogueAction(String argument, Object context, Object second, int mode) {
      this.mode = mode;
      this.argument = argument;
      this.context = context;
      this.second = second;
   }

   // Rethrows checked exceptions (I/O, JSON) without declaring them.
   @SuppressWarnings("unchecked")
   private static <E extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws E {
      // The cast to E is unchecked and erased, so the original throwable itself is thrown.
      throw (E)thrown;
   }
}
