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

/**
 * One callback type whose behaviour is chosen by mode. The three Object fields mean different
 * things in each mode and are cast there, so constructor arguments must match the mode.
 */
public final class CatalogueAction implements j1.l_2 {
   public final int mode;
   public final Object context;
   public final Object second;
   public final Object argument;

   /**
    * Mode 3 matcher: returns true when the item's cache key under these credentials equals the
    * given string.
    */
   public CatalogueAction(MainActivity mainActivity, CacheKey cacheKey, String string) {
      this.mode = 3;
      this.context = mainActivity;
      this.second = cacheKey;
      this.argument = string;
   }

   @Override
   public final Object a(Object p0) {
      try {
         switch(this.mode) {
            case 0:
               ChannelEntry channel2 = (ChannelEntry)p0;
               k1.f_2.e(channel2, "e");
               // Checked before each row, so an interrupted import stops between inserts rather
               // than finishing the batch.
               if (Thread.currentThread().isInterrupted()) {
                  throw new InterruptedIOException("Catalogue import cancelled");
               } else {
                  SqlStatement row = (SqlStatement)this.context;
                  // Binds parameters 3 to 12 only. Lower parameters keep whatever was bound
                  // earlier on this statement.
                  row.bindString2(3, channel2.id);
                  row.bindString2(4, channel2.name);
                  String group2 = channel2.group;
                  if (q1.k_2.t0(group2)) {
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
                  // Only movie rows store an extension. Every other stream type stores an empty
                  // string.
                  if (k1.f_2.a(streamType, "movie")) {
                     String afterDot = q1.k_2.E0(channel2.url, '.', "mp4");
                     extension = q1.k_2.F0(afterDot, '?', afterDot);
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
                        insertWithOnConflict = ((N0.k_2)row.delegate).b.executeInsert();
                        break;
                  }
                  // executeInsert returns -1 when the row was not inserted. The import aborts
                  // instead of counting it.
                  if (insertWithOnConflict == -1L) {
                     throw new IllegalStateException("Could not save catalogue row");
                  } else {
                     ((k1.j_2)this.second).i = ((k1.j_2)this.second).i + 1;
                     return X0.g_2.a;
                  }
               }
            case 1:
               j1.l_2 done = (j1.l_2)p0;
               k1.f_2.e(done, "done");
               MainActivity activity1 = (MainActivity)this.context;
               long now = activity1.clock.now();
               ThreadPoolExecutor executor = activity1.favoriteExecutor;
               activity1.getClass();
               // The time is read before the task is queued, on the calling thread.
               executor.execute(new MainActivityTask3(activity1, done, (CacheKey)this.argument, now, (DownloadStore)this.second, 0));
               return X0.g_2.a;
            case 2:
               String value2 = (String)p0;
               k1.f_2.e(value2, "it");
               PlaybackSettings audioSettings = (PlaybackSettings)this.context;
               // The choice is saved before the player is checked, so it persists even when the
               // player is missing and this throws.
               audioSettings.prefs.edit().putString("vod_audio", value2).apply();
               B.N_2 player = ((MainActivity)this.argument).player;
               if (player == null) {
                  k1.f_2.g("player");
                  throw null;
               } else {
                  T.k_2 parameters = player.J();
                  T.j_2 builder = new T.j_2(parameters);
                  builder.a(1);
                  player.Z(new T.k_2(builder));
                  ((PlayerTask)this.second).b();
                  return X0.g_2.a;
               }
            case 3:
               ChannelEntry item3 = (ChannelEntry)p0;
               k1.f_2.e(item3, "it");
               if (((MainActivity)this.context).libraryPreferences == null) {
                  k1.f_2.g("libraryPreferences");
                  throw null;
               } else {
                  return LibraryStore.cacheKey((CacheKey)this.second, item3).equals((String)this.argument);
               }
            case 4:
               String value = (String)p0;
               k1.f_2.e(value, "value");
               // Any value except "Off" turns the background on.
               boolean enabled = !value.equals("Off");
               PlaybackSettings subtitleSettings = (PlaybackSettings)this.context;
               SharedPreferences prefs = subtitleSettings.prefs;
               prefs.edit().putBoolean("sub_background", enabled).apply();
               if (subtitleSettings.isSubBackgroundEnabled()) {
                  // List position minus one: the second option gives colour 0, and a value not in
                  // the list gives -2 before the call.
                  int colorIndex = ((ArrayList)this.argument).indexOf(value) - 1;
                  prefs.edit().putInt("sub_background_color", Y0.m_2.m(colorIndex, 0, 2)).apply();
               }

               ((SettingsRowAction)this.second).b();
               return X0.g_2.a;
            case 5:
               String value3 = (String)p0;
               k1.f_2.e(value3, "it");
               MainActivity activity5 = (MainActivity)this.context;
               activity5.submitTask(new BackgroundTask(activity5, (String)this.argument, (Set)this.second, value3, 4));
               return X0.g_2.a;
            case 6:
               String confirmation = (String)p0;
               k1.f_2.e(confirmation, "confirmation");
               String newPin = (String)this.argument;
               MainActivity activity6 = (MainActivity)this.context;
               // Mismatched PINs only show a toast. No task is submitted.
               if (!k1.f_2.a(newPin, confirmation)) {
                  activity6.getClass();
                  activity6.showToast(LocalizedStrings.translate(activity6, "PINs do not match."));
               } else {
                  activity6.submitTask(new ActionTask(activity6, newPin, (String)this.second, 3));
               }

               return X0.g_2.a;
            case 7:
               JSONObject state = (JSONObject)p0;
               k1.f_2.e(state, "it");
               JSONObject pending = state.getJSONObject("pending");
               String host = (String)this.argument;
               ChannelEntry entry2 = (ChannelEntry)this.context;
               k1.f_2.e(entry2, "entry");
               // The key hashes host, id and url joined by slashes, e.g. "h/7/u". The same id from
               // another host or url gets its own entry. "old" is stored empty.
               pending.put(PlaylistUtilsKt.hashKey(host + "/" + entry2.id + "/" + entry2.url), new JSONObject().put("record", ((OfflineRecord)this.second).toJson()).put("old", ""));
               return X0.g_2.a;
            default:
               String playlist = (String)p0;
               GroupListSource source = (GroupListSource)this.context;
               if (source != null) {
                  source.runOnUiThread();
               }

               PlaylistPanel panel = (PlaylistPanel)this.argument;
               // A null playlist clears the edit state and refreshes the panel. Otherwise the save
               // button is re-enabled and the value is passed to copyDeviceCode.
               if (playlist == null) {
                  panel.editPlaylist = null;
                  panel.refreshPlaylists();
                  panel.refreshForm();
               } else {
                  Object saveButton = ((k1.l_2)this.second).j;
                  if (saveButton == null) {
                     k1.f_2.g("saveButton");
                     throw null;
                  }

                  ((TextView)saveButton).setEnabled(true);
                  panel.host.copyDeviceCode(playlist);
               }

               return X0.g_2.a;
         }
      } catch (Throwable thrown) {
         // Checked exceptions are rethrown unchanged, not wrapped.
         throw sneakyThrow(thrown);
      }
   }

   public CatalogueAction(Object context, Object argument, Object second, int mode) {
      this.mode = mode;
      this.context = context;
      this.argument = argument;
      this.second = second;
   }

   /**
    * Same fields as the other generic constructor but with a different argument order; check which
    * one a call site uses.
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
      throw (E)thrown;
   }
}
