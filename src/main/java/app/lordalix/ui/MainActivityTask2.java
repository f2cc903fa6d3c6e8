/*
 * Runnable that acts on the activity for one key. Mode 0 refreshes the tab buttons, and mode 1
 * does so only while isLoading2 is false. Any other mode shows the translated key as a toast,
 * throttled per key.
 */
package app.lordalix.ui;

import android.os.SystemClock;

import app.lordalix.MainActivity;

import java.util.HashMap;

public final class MainActivityTask2 implements Runnable {
    public final int mode;
    public final MainActivity activity;
    public final String key;

    public MainActivityTask2(MainActivity activity, String key, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.key = key;
    }

    @Override
    public final void run() {
        String key = this.key;
        MainActivity activity = this.activity;
        switch (this.mode) {
            case 0:
                MainActivity.refreshTabButtons(activity, key);
                return;
            case 1:
                if (activity.isLoading2) {
                    return;
                }
                MainActivity.refreshTabButtons(activity, key);
                return;
            default:
                long now = SystemClock.elapsedRealtime();
                // While loading or finishing, nothing is shown and the key's timestamp is not
                // updated.
                if (activity.isLoading2 || activity.isFinishing()) {
                    return;
                }
                // Show the same message at most once every five seconds.
                HashMap map = activity.cache2;
                Long last = (Long) map.get(key);
                // A key with no record counts as last shown at 0. If it was last shown at 10000
                // ms, a call at 14000 is skipped and a call at 15001 shows the toast again.
                if (now - (last != null ? last : 0L) > 5000L) {
                    map.put(key, Long.valueOf(now));
                    activity.showToast(LocalizedStrings.translate(activity, key));
                    return;
                }
                return;
        }
    }
}
