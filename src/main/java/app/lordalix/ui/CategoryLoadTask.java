/*
 * Loads item lists for a set of keys on a background thread and reports them through callback as a
 * key-to-list map. It takes what the cache can give first, then fetches the remaining keys one by
 * one. Every report is a fresh copy of the whole map so far. A report is sent only while
 * activity.currentSource still equals source and activity.clock.getGeneration() still equals
 * generation, so results of a superseded load are dropped.
 */
package app.lordalix.ui;

import app.lordalix.MainActivity;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class CategoryLoadTask implements Runnable {
    public final ArrayList cachedItems;
    public final String category;
    public final MainActivity activity;
    public final CacheKey source;
    public final List keys;
    /**
     * Load generation this task belongs to; it is compared with activity.clock.getGeneration()
     * before each callback and each fetch.
     */
    public final long generation;
    public final kotlin.jvm.functions.Function1 callback;

    public CategoryLoadTask(List list, CacheKey cacheKey, MainActivity mainActivity, long j, ArrayList arrayList, String str, kotlin.jvm.functions.Function1 callback2) {
        this.keys = list;
        this.source = cacheKey;
        this.activity = mainActivity;
        this.generation = j;
        this.cachedItems = arrayList;
        this.category = str;
        this.callback = callback2;
    }

    @Override // java.lang.Runnable
    public final void run() {
        Set set = MainActivity.contentTypes;
        Map loaded = new LinkedHashMap();
        ArrayList pending = new ArrayList();
        for (String str : (List<String>) this.keys) {
            // For a null or m3u source only the live key is loaded; every other key is skipped
            // outright and never reaches pending.
            if (!kotlin.jvm.internal.Intrinsics.areEqual(str, "live") && (this.source == null || kotlin.jvm.internal.Intrinsics.areEqual(this.source.type, "m3u"))) {
                continue;
            }
            Object result;
            try {
                List items;
                // For live, the list handed in as cachedItems takes precedence over the clock
                // cache.
                if (kotlin.jvm.internal.Intrinsics.areEqual(str, "live") && this.cachedItems != null) {
                    items = this.cachedItems;
                } else {
                    items = this.activity.clock.getCached(str, this.generation);
                }
                if (items != null) {
                    result = MainActivity.loadItems(this.activity, this.source, this.category, str, items);
                } else if (kotlin.jvm.internal.Intrinsics.areEqual(this.source != null ? this.source.type : null, "xtream") && this.activity.cacheSettings().isLoaded(this.source, str)) {
                    result = MainActivity.loadItems(this.activity, this.source, this.category, str, this.activity.cacheSettings().queryPage(this.source, str, null, this.category, 500, 0, this.activity.buildPlaybackRequest(this.source, str)));
                } else {
                    result = null;
                }
            } catch (Throwable th) {
                result = new kotlin.Result.Failure(th);
            }
            // A thrown error becomes a Failure and is then treated like a miss, so that key is
            // queued for fetching.
            List list = result instanceof kotlin.Result.Failure ? null : (List) result;
            if (list != null) {
                loaded.put(str, list);
                continue;
            }
            pending.add(str);
        }
        // Fires even when loaded is empty, so the caller hears back before any fetch starts.
        if (kotlin.jvm.internal.Intrinsics.areEqual(this.activity.currentSource, this.source) && this.activity.clock.getGeneration() == this.generation) {
            this.callback.invoke(kotlin.collections.MapsKt.toMap(loaded));
        }
        for (String str2 : (ArrayList<String>) pending) {
            // Stops once the generation moves on or the thread is interrupted; keys not yet
            // reached stay unloaded.
            if (this.activity.clock.getGeneration() != this.generation || Thread.currentThread().isInterrupted()) {
                break;
            }
            Object result2;
            try {
                List list2 = this.activity.clock.fetch(str2, this.generation);
                result2 = list2 != null ? MainActivity.loadItems(this.activity, this.source, this.category, str2, list2) : null;
            } catch (Throwable th2) {
                result2 = new kotlin.Result.Failure(th2);
            }
            if (result2 instanceof kotlin.Result.Failure) {
                result2 = null;
            }
            List list3 = (List) result2;
            // A fetch that fails or returns null leaves its key out of the map; each success
            // re-sends the map with all keys loaded so far.
            if (list3 != null) {
                loaded.put(str2, list3);
                if (kotlin.jvm.internal.Intrinsics.areEqual(this.activity.currentSource, this.source) && this.activity.clock.getGeneration() == this.generation) {
                    this.callback.invoke(kotlin.collections.MapsKt.toMap(loaded));
                }
            }
        }
    }
}
