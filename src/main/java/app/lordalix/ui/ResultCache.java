/*
 * Memoises subtitle search results per query and stops duplicate concurrent searches.
 * fetchEpisodes first checks a small access-ordered cache keyed by a SHA-256 digest of the query.
 * On a miss the first caller for a key becomes its owner, runs the search and publishes the result
 * through a CompletableFuture that other callers for the key wait on. Both maps are guarded by the
 * single lock object.
 */
package app.lordalix.ui;

import android.os.SystemClock;

import app.subtitles.SubtitleSourceHelper;

import java.security.MessageDigest;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import kotlin.collections.CollectionsKt;
import kotlin.ranges.RangesKt;
import kotlin.text.Charsets;
import kotlin.collections.ArraysKt;

public abstract class ResultCache {
    public static final Object lock = new Object();
    /**
     * Access-ordered (third argument true), so each get moves an entry to the end and the first
     * key is the least recently used.
     */
    public static final LinkedHashMap cache = new LinkedHashMap<>(12, 0.75f, true);
    public static final LinkedHashMap inFlight = new LinkedHashMap<>();

    public static String cacheKey(String str, SubtitleQuery subtitleQuery) {
        try {
            // The query is copied with one field set to empty before hashing, so queries differing
            // only in that field share a key; the same copy is what gets searched.
            String key = str + "\0" + SubtitleQuery.copy(subtitleQuery, null, null, null, "", null, 383);
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            byte[] bytes = key.getBytes(Charsets.UTF_8);
            byte[] hash = digest.digest(bytes);
            return ArraysKt.joinToString(hash, "", "", "", -1, "...", new ValueMapper(19));
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    public static List fetchEpisodes(String str, SubtitleQuery subtitleQuery, SubtitleSourceHelper helper,
            Session match, int limit) throws InterruptedException, ExecutionException, TimeoutException {
        String key = cacheKey(str, subtitleQuery);
        CompletableFuture future;
        boolean owner;
        synchronized (lock) {
            CachedResults entry = (CachedResults) cache.get(key);
            if (entry != null) {
                // An entry serves a request only if it was stored for at least the requested limit
                // and is 0 to 900,000 ms old; an entry stored for limit 2 misses a request for
                // limit 3.
                if (entry.totalPages >= limit) {
                    long age = SystemClock.elapsedRealtime() - entry.at;
                    if (0L > age || age >= 900001L) {
                        entry = null;
                    }
                } else {
                    entry = null;
                }
                if (entry != null) {
                    return entry.results;
                }
            }
            future = (CompletableFuture) inFlight.get(key);
            if (future == null) {
                future = new CompletableFuture<>();
                inFlight.put(key, future);
                owner = true;
            } else {
                owner = false;
            }
        }
        // Another caller is already loading this key; wait for its result.
        if (!owner) {
            // Waits at most 60 s; an owner's failure surfaces here as ExecutionException, a slow
            // owner as TimeoutException.
            return (List) future.get(60L, TimeUnit.SECONDS);
        }
        List results;
        try {
            results = CollectionsKt.toList(helper.searchSubtitles(SubtitleQuery.copy(subtitleQuery, null, null, null, "", null, 383),
                    match, RangesKt.coerceIn(limit, 1, 4)));
            synchronized (lock) {
                cache.put(key, new CachedResults(SystemClock.elapsedRealtime(), limit, results));
                while (cache.size() > 10) {
                    Set keys = cache.keySet();
                    cache.remove(CollectionsKt.first(keys));
                }
            }
            future.complete(results);
        } catch (Exception e) {
            future.completeExceptionally(e);
            throw e;
        } finally {
            synchronized (lock) {
                // Removes the in-flight marker only if it is still this call's future, leaving any
                // newer future for the key in place.
                if (inFlight.get(key) == future) {
                    inFlight.remove(key);
                }
            }
        }
        return results;
    }

    // Rethrows checked exceptions without declaring them.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
