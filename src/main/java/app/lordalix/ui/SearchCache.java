/*
 * Caches the last SearchIndex loaded for one url, using loader when it is set and fetcher
 * otherwise. The lock guards the cached fields, but the load itself runs outside it, so concurrent
 * calls may each load. A generation counter, raised by reset, stops a load that started before a
 * reset from storing its result afterwards.
 */
package app.lordalix.ui;

import android.os.SystemClock;

import kotlin.jvm.internal.Intrinsics;

public final class SearchCache {
    public MainActionHandler loader;
    public final MainActivityCallback fetcher;
    public final Object lock;
    public long generation;
    public String lastUrl;
    public SearchIndex lastResult;
    public long lastLoadedAt;

    public SearchCache(MainActivityCallback fetcher) {
        this.fetcher = fetcher;
        this.lock = new Object();
    }

    public final void reset() {
        synchronized (this.lock) {
            this.generation++;
            this.lastUrl = null;
            this.lastResult = null;
            this.lastLoadedAt = 0L;
        }
    }

    public final SearchIndex fetch(String url, boolean refresh) {
        Intrinsics.checkNotNullParameter(url, "url");
        long now = SystemClock.elapsedRealtime();
        long g;
        synchronized (this.lock) {
            SearchIndex cached;
            // 86400000 ms is 24 hours on the elapsedRealtime clock: a result loaded at t=1000 is
            // reused until just before t=86401000, unless refresh is set or the url differs.
            if (!refresh && url.equals(this.lastUrl) &&
                    now - this.lastLoadedAt < 86400000L &&
                    (cached = this.lastResult) != null) return cached;
            g = this.generation;
        }

        MainActionHandler h = this.loader;
        // loader also receives the refresh flag; fetcher receives only the url.
        SearchIndex result = (SearchIndex)(h != null ? h.invoke(url, Boolean.valueOf(refresh)) : this.fetcher.invoke(url));

        synchronized (this.lock) {
            // If reset ran during the load, the result is still returned to the caller but is not
            // cached.
            if (g == this.generation) {
                this.lastUrl = url;
                this.lastResult = result;
                this.lastLoadedAt = SystemClock.elapsedRealtime();
            }
        }
        return result;
    }

    /** Same as fetch: the cached guide for url, reloaded when refresh is set or it is stale. */
    public final SearchIndex load(String url, boolean refresh) {
        return fetch(url, refresh);
    }
}
