/*
 * Opens the app-private "probed_tracks" shared-preferences file once, at construction, and exposes
 * it as prefs.
 */
package app.lordalix.ui;

import android.content.Context;
import android.content.SharedPreferences;

public final class ProbeCache {
  public final SharedPreferences prefs;

  public ProbeCache(Context context) {
    this.prefs = context.getSharedPreferences("probed_tracks", 0);
  }
}
