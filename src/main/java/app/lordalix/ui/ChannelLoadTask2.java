/*
 * Background job that loads a channel list for one content type and hands every result to the UI
 * thread as a MainActivity-side task tagged with the request id. Xtream sources outside "live" get
 * a per-source category index stored in the activity's shared categoryIndexes map. Other requests
 * first try ListCache.loadCached. Without an explicit refresh they may show the stored catalogue
 * and skip reloading. Otherwise they call loadFresh, store the result and post it. A failure goes
 * to handleLoadFailure when this is still the active, unaborted request, and to an error dialog
 * otherwise.
 */
package app.lordalix.ui;

import app.lordalix.MainActivity;
import app.util.QueryOptions;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public final class ChannelLoadTask2 implements kotlin.jvm.functions.Function0 {
    public final String contentType;
    public final CacheKey source;
    public final MainActivity activity;
    public final long requestTime;
    public final boolean refresh;
    public final int requestId;
    public final String selectionKey;

    public ChannelLoadTask2(String contentType, CacheKey cacheKey, MainActivity mainActivity, long requestTime, boolean refresh, int requestId, String selectionKey) {
        this.contentType = contentType;
        this.source = cacheKey;
        this.activity = mainActivity;
        this.requestTime = requestTime;
        this.refresh = refresh;
        this.requestId = requestId;
        this.selectionKey = selectionKey;
    }

    @Override
    public final Object invoke() {
        String type = this.contentType;
        MainActivity mainActivity = this.activity;
        long time = this.requestTime;
        int id = this.requestId;
        try {
            boolean isLive = kotlin.jvm.internal.Intrinsics.areEqual(type, "live");
            CacheKey cacheKey = this.source;
            String selection = this.selectionKey;
            // Only non-live Xtream requests take this branch. Live Xtream requests and every other
            // source type fall through to the list loading below.
            if (!isLive && kotlin.jvm.internal.Intrinsics.areEqual(cacheKey.type, "xtream")) {
                String indexKey = mainActivity.indexKey(cacheKey, type);
                ConcurrentHashMap indexes = mainActivity.categoryIndexes;
                CategoryIndexCache existing = (CategoryIndexCache) indexes.get(indexKey);
                // The index is rebuilt when none exists under this key or when the stored one
                // belongs to a different source. A matching one is reused untouched.
                if (existing == null || !kotlin.jvm.internal.Intrinsics.areEqual(existing.source, cacheKey)) {
                    CatalogRepository repository = mainActivity.cacheSettings();
                    // Removing the key consumes the pending-rebuild flag, so a requested rebuild
                    // is applied once, by whichever task builds the index next.
                    boolean rebuild = mainActivity.pendingIndexRebuilds.remove(indexKey);
                    indexes.put(indexKey, new CategoryIndexCache(mainActivity, cacheKey, type, repository, rebuild, 112));
                }
                mainActivity.runOnUiThread(new MainActivityTask(id, mainActivity, cacheKey, type, selection, 0));
                return kotlin.Unit.INSTANCE;
            }
            // Held in Ref wrappers so the values set below reach PlaylistUpdateRunnable, which
            // receives the wrappers themselves.
            kotlin.jvm.internal.Ref.BooleanRef cacheShown = new kotlin.jvm.internal.Ref.BooleanRef();
            kotlin.jvm.internal.Ref.IntRef cachedCount = new kotlin.jvm.internal.Ref.IntRef();
            QueryOptions queryOptions = mainActivity.queryOptionsFor(cacheKey, type);
            ListCache loader = mainActivity.clock;
            List cached = loader.loadCached(type, time);
            // A cached list ends the job at once. Refresh flags and stored catalogue state are not
            // consulted.
            if (cached != null) {
                mainActivity.runOnUiThread(new MainActivityTask(id, mainActivity, type, cached, selection));
                return kotlin.Unit.INSTANCE;
            }
            boolean refreshRequested = this.refresh;
            if (!refreshRequested) {
                // Applies only to "xtream" and "m3u" sources that already have stored items, and
                // is skipped entirely on an explicit refresh.
                if (kotlin.collections.ArraysKt.asList(new String[]{"xtream", "m3u"}).contains(cacheKey.type) && mainActivity.cacheSettings().hasCachedItems(cacheKey, type)) {
                    CatalogRepository repository = mainActivity.cacheSettings();
                    cachedCount.element = repository.getState(cacheKey, type).count;
                    cacheShown.element = true;
                    boolean withinLimit;
                    // Decides whether the stored items are small enough to preview. Live allows 1
                    // to 3000 items and other types allow 1 to 20000. For example, 3000 live items
                    // pass, while 3001 or 0 do not.
                    if (type.equals("live")) {
                        int count = cachedCount.element;
                        if (1 > count || count >= 3001) {
                            withinLimit = false;
                        } else {
                            withinLimit = true;
                        }
                    } else {
                        int count = cachedCount.element;
                        if (1 > count || count >= 20001) {
                            withinLimit = false;
                        } else {
                            withinLimit = true;
                        }
                    }
                    // Oversized or empty catalogues post a null preview, so only the count and
                    // flag reach PlaylistLoadTask2.
                    List preview = withinLimit ? mainActivity.cacheSettings().cachedItems(cacheKey, type, queryOptions) : null;
                    mainActivity.runOnUiThread(new PlaylistLoadTask2(id, mainActivity, type, withinLimit, preview));
                    // When needsRefresh reports the stored data is not due for renewal,
                    // ActivityActionTask kind 0 is posted and loadFresh is never called.
                    if (!PlaylistUtil.needsRefresh(true, mainActivity.cacheSettings().lastUpdated(cacheKey, type), false)) {
                        mainActivity.runOnUiThread(new ActivityActionTask(id, mainActivity, 0));
                        return kotlin.Unit.INSTANCE;
                    }
                }
            }
            List list = loader.loadFresh(type, time);
            // A null result from loadFresh posts ActivityActionTask kind 1 and stores nothing.
            if (list == null) {
                mainActivity.runOnUiThread(new ActivityActionTask(id, mainActivity, 1));
                return kotlin.Unit.INSTANCE;
            }
            // Fresh items are written to the repository before the UI update is posted. The
            // refresh flag is passed along with them.
            mainActivity.cacheSettings().storeItems(cacheKey, list, type, refreshRequested);
            mainActivity.runOnUiThread(new PlaylistUpdateRunnable(id, mainActivity, type, list, cacheShown, refreshRequested, cachedCount, selection));
        } catch (Exception e) {
            CacheKey current = mainActivity.currentSource;
            // Only the request the activity still tracks, not aborted and with a current source,
            // goes through handleLoadFailure. Stale or aborted requests just show the error
            // dialog.
            if (id == mainActivity.loadRequestId && !mainActivity.loadAborted && current != null) {
                mainActivity.handleLoadFailure(current, e, id);
            } else {
                mainActivity.runOnUiThread(new ErrorDialogRunnable(id, mainActivity, e));
            }
        }
        return kotlin.Unit.INSTANCE;
    }
}
