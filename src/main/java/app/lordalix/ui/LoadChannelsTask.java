/*
 * Loads one category's channels in the background. If the cache needs no refresh, it only posts a
 * PlayerTask2 to the UI thread. Otherwise it fetches the items, saves them on success, and posts a
 * LoadTask to the UI thread. That task carries either the list or the failure, plus the cached
 * item count and the request's page and stamp.
 */
package app.lordalix.ui;

import app.lordalix.MainActivity;

import java.util.List;
import java.util.Set;
import kotlin.Result;

public final class LoadChannelsTask implements Runnable {
    public final MainActivity activity;
    public final CacheKey playlist;
    public final String categoryId;
    public final int pageIndex;
    public final int pageSize;
    public final long requestStamp;

    public LoadChannelsTask(MainActivity activity, CacheKey playlist, String categoryId, int pageIndex, int pageSize, long requestStamp) {
        this.activity = activity;
        this.playlist = playlist;
        this.categoryId = categoryId;
        this.pageIndex = pageIndex;
        this.pageSize = pageSize;
        this.requestStamp = requestStamp;
    }

    @Override
    public final void run() {
        Set set = MainActivity.contentTypes;
        MainActivity activity = this.activity;
        CatalogRepository cache = activity.getChannelCache();
        CacheKey playlist = this.playlist;
        String categoryId = this.categoryId;
        if (!PlaylistUtil.needsRefresh(cache.isLoaded(playlist, categoryId), activity.getChannelCache().getUpdatedAt(playlist, categoryId), false)) {
            activity.runOnUiThread(new PlayerTask2(activity, 9));
            return;
        }
        Object items;
        try {
            // An exception from the fetch is captured as a Result.Failure instead of escaping, so
            // the UI still receives a LoadTask when fetching fails.
            items = activity.sourceFor(playlist, categoryId, true).fetch(categoryId);
        } catch (Throwable th) {
            items = new Result.Failure(th);
        }
        if (!(items instanceof Result.Failure)) {
            List list = (List) items;
            CatalogRepository.saveItems$default(activity.getChannelCache(), playlist, list, categoryId, 8);
        }
        Object storedTotal;
        try {
            CatalogRepository channelCache = activity.getChannelCache();
            // The count is read from the cache even when the fetch failed. If reading it throws,
            // the total falls back to 0.
            storedTotal = channelCache.getState(playlist, categoryId).count;
        } catch (Throwable th) {
            storedTotal = new Result.Failure(th);
        }
        Integer fallback = 0;
        int total = ((Number) (storedTotal instanceof Result.Failure ? fallback : storedTotal)).intValue();
        int pageSize = this.pageSize;
        long requestStamp = this.requestStamp;
        int pageIndex = this.pageIndex;
        activity.runOnUiThread(new LoadTask(activity, playlist, categoryId, pageIndex, pageSize, items, requestStamp, total));
    }
}
