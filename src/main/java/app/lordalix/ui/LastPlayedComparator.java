/*
 * Orders My List items by last-played time, newest first. Each item's timestamp is read from
 * last_played_ plus its resume path, which is built from the profile's source key for the item's
 * kind and the channel id.
 */
package app.lordalix.ui;

import android.content.SharedPreferences;

import app.lordalix.MainActivity;

import java.util.Comparator;

import kotlin.comparisons.ComparisonsKt;

public final class LastPlayedComparator implements Comparator {
   public final SharedPreferences prefs;
   public final MainActivity activity;
   public final CacheKey profile;

   public LastPlayedComparator(SharedPreferences sharedPreferences, MainActivity mainActivity, CacheKey cacheKey) {
      this.prefs = sharedPreferences;
      this.activity = mainActivity;
      this.profile = cacheKey;
   }

   @Override
   public final int compare(Object left, Object right) {
      MyListItem rightItem = (MyListItem)right;
      String rightType = rightItem.kind;
      String sourceKey = this.activity.buildSourceKey(this.profile, rightType);
      SharedPreferences sharedPrefs = this.prefs;
      Long rightPlayed = sharedPrefs.getLong("last_played_" + MainActivity.resumePath(sharedPrefs, sourceKey, rightItem.channel.id), 0L);
      MyListItem leftItem = (MyListItem)left;
      // Comparing right against left reverses the order. Items never played read 0L and sort last.
      return ComparisonsKt.compareValues(rightPlayed, sharedPrefs.getLong("last_played_" + MainActivity.resumePath(sharedPrefs, this.activity.buildSourceKey(this.profile, leftItem.kind), leftItem.channel.id), 0L));
   }
}
