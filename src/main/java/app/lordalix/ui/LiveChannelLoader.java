/*
 * Loads the "live" item list for a playlist on a worker thread and hands it to the UI thread. It
 * tries channelCache.get, then the content repository, then channelCache.getStale, and keeps the
 * first usable result. It then posts a MainActivityTask with that list, or null, together with the
 * playlist, index and container.
 */
package app.lordalix.ui;

import android.widget.FrameLayout;

import app.lordalix.MainActivity;

import java.util.List;
import java.util.Set;

import kotlin.Result;

public final class LiveChannelLoader implements Runnable {
    public final MainActivity activity;
    public final long cacheKey;
    public final CacheKey category;
    public final int index;
    public final FrameLayout container;

    public LiveChannelLoader(MainActivity mainActivity, long cacheKey, CacheKey episode, int index, FrameLayout frameLayout) {
        this.activity = mainActivity;
        this.cacheKey = cacheKey;
        this.category = episode;
        this.index = index;
        this.container = frameLayout;
    }

    @Override
    public final void run() {
        MainActivity mainActivity = this.activity;
        long key = this.cacheKey;
        CacheKey episode = this.category;
        Set set = MainActivity.contentTypes;
        Object result;
        try {
            // A non-null cache hit is used as it is. Only the repository's result is checked for
            // being empty.
            result = mainActivity.channelCache.get("live", key);
            if (result == null) {
                List loaded = mainActivity.getContentRepository().loadItems(episode, "live", mainActivity.buildPlaybackRequest(episode, "live"));
                result = loaded;
                // An empty list from the repository counts as no result. So a load that returns
                // zero channels falls back to the stale cache entry.
                if (result == null || loaded.isEmpty()) {
                    result = null;
                }
                if (result == null) {
                    // Fall back to an expired cache entry
                    result = mainActivity.channelCache.getStale("live", key);
                }
            }
        } catch (Throwable th) {
            // Any throwable, including one from the cache lookups, is wrapped as a Result.Failure
            // instead of escaping the worker thread.
            result = new Result.Failure(th);
        }
        // A failure becomes null, so the UI task gets null both when nothing was found and when an
        // error occurred.
        List list = (List) (!(result instanceof Result.Failure) ? result : null);
        FrameLayout frameLayout = this.container;
        int position = this.index;
        // The result is posted with runOnUiThread because MainActivityTask works with the
        // container view.
        mainActivity.runOnUiThread(new MainActivityTask(mainActivity, episode, position, frameLayout, list));
    }
}
