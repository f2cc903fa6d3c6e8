/*
 * Stores the chosen picture mode under "mode" in the private "picture_preferences" store, limited
 * to the five names in modes. getMode returns "stretch" when nothing is stored or the stored text
 * is not in the list; setMode throws IllegalArgumentException for any other name.
 */
package app.lordalix.ui;

import android.content.SharedPreferences;

import app.lordalix.MainActivity;

import java.util.List;
import kotlin.collections.ArraysKt;

public final class PictureModePrefs {
   public static final List modes = ArraysKt.asList(new String[]{"fit", "stretch", "zoom", "16:9", "4:3"});
   public final SharedPreferences prefs;

   public PictureModePrefs(MainActivity activity) {
      this.prefs = activity.getSharedPreferences("picture_preferences", 0);
   }

   public final String getMode() {
      String stored = this.prefs.getString("mode", null);
      String valid;
      if (stored != null && modes.contains(stored)) {
         valid = stored;
      } else {
         valid = null;
      }

      if (valid != null) {
         stored = valid;
      } else {
         stored = "stretch";
      }

      return stored;
   }

   public final void setMode(String mode) {
      if (!modes.contains(mode)) {
         throw new IllegalArgumentException("Failed requirement.");
      }
      // apply writes to disk in the background, but getMode on these prefs sees the new value at
      // once.
      this.prefs.edit().putString("mode", mode).apply();
   }
}
