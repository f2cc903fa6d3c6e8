package app.lordalix.ui;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;

import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;

public final class ListCache {

    public static final List VALID_KINDS = CollectionsKt.listOf(new String[]{"live", "movie", "series"});
    public CacheKey provider;
    public long generation;
    public int cachedCount;
    public final Function2 client;
    public final Object lock;
    public final LinkedHashMap cache;
    public final LinkedHashMap pending;

    public ListCache(MainActionHandler mainActionHandler) {
        this.client = mainActionHandler;
        this.lock = new Object();
        this.cache = new LinkedHashMap(4, 0.75f, true);
        this.pending = new LinkedHashMap();
    }

    public final List getCached(String str, long requested) {
        Intrinsics.checkNotNullParameter(str, "kind");
        synchronized (this.lock) {
            if (!VALID_KINDS.contains(str)) {
                throw new IllegalArgumentException("Failed requirement.");
            }
            if (requested != this.generation) {
                return null;
            }
            List list = (List) this.cache.get(str);
            return list != null ? CollectionsKt.toList(list) : null;
        }
    }

    public final long invalidateAll() {
        this.cache.clear();
        this.cachedCount = 0;
        this.generation++;
        LinkedHashMap linkedHashMap = this.pending;

        Iterator iterator = linkedHashMap.values().iterator();
        while (iterator.hasNext()) {
            ((CompletableFuture) iterator.next()).complete(null);
        }
        linkedHashMap.clear();
        return this.generation;
    }

    public final List loadList(String kind, long requested) {
        Intrinsics.checkNotNullParameter(kind, "kind");
        if (!VALID_KINDS.contains(kind)) {
            throw new IllegalArgumentException("Failed requirement.");
        }
        if (Thread.currentThread().isInterrupted()) {
            return null;
        }
        Pair key = new Pair(Long.valueOf(requested), kind);
        CacheKey targetCacheKey;
        CompletableFuture pendingFuture;
        boolean complete;
        synchronized (this.lock) {
            if (requested != this.generation) {
                return null;
            }
            List list2 = (List) this.cache.get(kind);
            if (list2 != null) {
                return CollectionsKt.toList(list2);
            }
            targetCacheKey = this.provider;
            if (targetCacheKey == null) {
                return null;
            }
            pendingFuture = (CompletableFuture) this.pending.get(key);
            complete = pendingFuture == null;
            if (complete) {
                pendingFuture = new CompletableFuture();
                this.pending.put(key, pendingFuture);
            }
        }
        if (!complete) {
            // Another caller is already loading this list; wait for its result
            List value;
            try {
                value = (List) pendingFuture.get();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return null;
            } catch (ExecutionException e2) {
                Throwable cause = e2.getCause();
                throw sneakyThrow(cause instanceof Exception ? cause : e2);
            }
            if (value != null) {
                return value;
            }
            synchronized (this.lock) {
                if (requested != this.generation || Thread.currentThread().isInterrupted()) {
                    return null;
                }
                if (this.pending.get(key) == pendingFuture) {
                    this.pending.remove(key);
                }
            }
            return loadList(kind, requested);
        }
        try {
            List list = (List) this.client.invoke(targetCacheKey, kind);
            if (!(list instanceof PagedChannelList)) {
                list = CollectionsKt.toList(list);
            }
            synchronized (this.lock) {
                if (requested == this.generation && !Thread.currentThread().isInterrupted()) {
                    putCached(kind, list);
                } else {
                    list = null;
                }
            }
            pendingFuture.complete(list);
            return list;
        } catch (Exception e4) {
            if (e4 instanceof InterruptedException) {
                Thread.currentThread().interrupt();
            }
            if (!Thread.currentThread().isInterrupted()) {
                boolean sameGeneration;
                synchronized (this.lock) {
                    sameGeneration = requested == this.generation;
                }
                if (sameGeneration) {
                    pendingFuture.completeExceptionally(e4);
                    throw e4;
                }
            }
            pendingFuture.complete(null);
            return null;
        } finally {
            synchronized (this.lock) {
                if (this.pending.get(key) == pendingFuture) {
                    this.pending.remove(key);
                }
            }
        }
    }

    public final void putCached(String str, List list) {
        if (list.size() > 20000) {
            return;
        }
        List listRemove = (List) this.cache.remove(str);
        if (listRemove != null) {
            this.cachedCount -= listRemove.size();
        }
        // Evict least recently used lists until the new one fits
        while (!this.cache.isEmpty() && this.cachedCount + list.size() > 20000) {
            Iterator it = this.cache.entrySet().iterator();
            Object next = it.next();
            Intrinsics.checkNotNullExpressionValue(next, "next(...)");

            Map.Entry entry = (Map.Entry) next;
            this.cachedCount -= ((List) entry.getValue()).size();
            it.remove();
        }

        this.cache.put(str, list);
        this.cachedCount += list.size();
    }

    public final long getGeneration() {
        long generation;
        synchronized (this.lock) {
            generation = this.generation;
        }
        return generation;
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
    // Other names the callers use for the members above (MainActivity.clock is this cache).

    /** The cache generation, used by callers as the request version (= getGeneration()). */
    public final long now() {
        return getGeneration();
    }

    /** Same as now(). */
    public final long nowMillis() {
        return getGeneration();
    }

    /** Same as getGeneration(). */
    public final long currentGeneration() {
        return getGeneration();
    }

    /** The cached list of a kind for a request version (= getCached); null when missing or outdated. */
    public final List get(String kind, long requested) {
        return getCached(kind, requested);
    }

    /**
     * The cached list of a kind whatever request version it was stored for: the fallback when a
     * fresh load fails or comes back empty (LiveChannelLoader). Null when nothing is cached.
     */
    public final List getStale(String kind, long requested) {
        Intrinsics.checkNotNullParameter(kind, "kind");
        synchronized (this.lock) {
            List list = (List) this.cache.get(kind);
            return list != null ? CollectionsKt.toList(list) : null;
        }
    }

    /** Loads (or joins the pending load of) the list of a kind for a request version (= loadList). */
    public final List fetch(String kind, long requested) {
        return loadList(kind, requested);
    }

    /** Warms the cache for a kind ahead of use (= loadList); null when the load was dropped. */
    public final List prefetch(String kind, long requested) {
        return loadList(kind, requested);
    }

    /** The cached list of a kind for a request version (= getCached; ChannelLoadTask2). */
    public final List loadCached(String kind, long requested) {
        return getCached(kind, requested);
    }

    /** Loads (or joins the pending load of) the list of a kind (= loadList; ChannelLoadTask2). */
    public final List loadFresh(String kind, long requested) {
        return loadList(kind, requested);
    }

    /** Loads (or joins the pending load of) the list of a kind (= loadList; LoadTask2). */
    public final List load(String kind, long requested) {
        return loadList(kind, requested);
    }
}
