/*
 * Counts preference changes: each change notification, for any key, increments the activity's
 * lastRequestIndex by one.
 */
package app.lordalix.ui;

import android.content.SharedPreferences;

import app.lordalix.MainActivity;

public final class PreferenceChangeListener implements SharedPreferences.OnSharedPreferenceChangeListener {
   public final MainActivity activity;

   public PreferenceChangeListener(MainActivity activity) {
      this.activity = activity;
   }

   @Override
   public final void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
      activity.lastRequestIndex++;
   }
}
