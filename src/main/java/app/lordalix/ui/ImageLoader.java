/*
 * Loads size-bounded bitmaps from http(s) URLs on a small thread pool and keeps them in an
 * in-memory LRU cache keyed by URL and size. The pool size and cache size shrink on low-memory
 * devices. A generation counter, which cancelAll bumps, is captured by each submitted load so it
 * can tell whether it has gone stale. cancelAll also drains queued loads, hands the tracked
 * connections to a background task and empties the cache. Every live loader is recorded in a
 * weakly held static set.
 */
package app.lordalix.ui;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import app.lordalix.ui.ProgressUpdateTask;

import java.net.URI;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class ImageLoader {
    /**
     * 201326592 bytes is 192 MiB. A maximum heap below this counts as low memory even when the
     * system does not report a low-RAM device.
     */
    private static final long LOW_RAM_THRESHOLD_BYTES = 201326592;
    private static final int LOW_RAM_TOTAL_THREADS = 2;
    private static final int NORMAL_TOTAL_THREADS = 4;

    public final ConcurrentHashMap.KeySetView connections;
    public final Context context;
    /**
     * Volatile because cancelAll writes it while load threads read it. loadBitmap passes the value
     * current at submit time to each BitmapLoader.
     */
    public volatile long generation;
    public final ThreadPoolExecutor executor;
    public final boolean lowMemory;
    public final Handler mainHandler;
    public final BitmapLruCache memoryCache;
    /**
     * The set is backed by a WeakHashMap, so loaders that are no longer referenced drop out
     * without being removed. Access goes through synchronized blocks because the map is not
     * thread-safe.
     */
    public static final Set instances = Collections.newSetFromMap(new WeakHashMap<>());

    public ImageLoader(Context context) {
        this.context = context;
        this.mainHandler = new Handler(Looper.getMainLooper());
        boolean z = false;
        // A null context skips the ActivityManager check, and only the heap limit decides.
        if (context != null) {
            ActivityManager activityManager = (ActivityManager) context.getSystemService(ActivityManager.class);
            if (activityManager != null && activityManager.isLowRamDevice()) {
                z = true;
            } else if (Runtime.getRuntime().maxMemory() < LOW_RAM_THRESHOLD_BYTES) {
                z = true;
            }
        } else if (Runtime.getRuntime().maxMemory() < LOW_RAM_THRESHOLD_BYTES) {
            z = true;
        }
        this.lowMemory = z;
        int i = z ? LOW_RAM_TOTAL_THREADS : NORMAL_TOTAL_THREADS;
        // Core and maximum thread counts are equal, so the pool never grows past i threads. The
        // queue holds 96 tasks. When it is full, submit throws, and loadBitmap turns that into a
        // null result. The 15-second keep-alive, combined with core timeout, lets idle threads
        // exit.
        ThreadPoolExecutor threadPoolExecutor = new ThreadPoolExecutor(i, i, 15L, TimeUnit.SECONDS, new java.util.concurrent.LinkedBlockingQueue<Runnable>(96));
        threadPoolExecutor.allowCoreThreadTimeOut(true);
        this.executor = threadPoolExecutor;
        // Low memory uses a sixteenth of the 1/16 share, namely maxMemory/32 clamped to 4–8 MiB;
        // otherwise maxMemory/16 is clamped to 12–32 MiB. For example, a 256 MiB heap gives 8 MiB
        // on low memory and 16 MiB otherwise.
        this.memoryCache = new BitmapLruCache((int) (z ? kotlin.ranges.RangesKt.coerceIn(Runtime.getRuntime().maxMemory() / 32, 4194304L, 8388608L) : kotlin.ranges.RangesKt.coerceIn(Runtime.getRuntime().maxMemory() / 16, 12582912L, 33554432L)));
        this.connections = ConcurrentHashMap.newKeySet();
        Set set = instances;
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(set, "alive");
        synchronized (set) {
            set.add(this);
        }
    }

    /**
     * Synchronized so that concurrent cancels do not interleave. Bumping generation first marks
     * every load already running as stale.
     */
    public final synchronized void cancelAll() {
        this.generation++;
        // The queue is copied before iterating so the cancels do not walk a live queue that
        // workers are taking from.
        Iterator it = ((List) kotlin.collections.CollectionsKt.toList(this.executor.getQueue())).iterator();
        while (it.hasNext()) {
            Object next = it.next();
            Future future = null;
            if (next instanceof Future) {
                future = (Future) next;
            }
            if (future != null) {
                future.cancel(false);
            }
        }
        this.executor.getQueue().clear();
        // Only a copy of the connections is handed off, and the handoff runs on a background
        // executor rather than on the caller.
        Collection collection = kotlin.collections.CollectionsKt.toList(this.connections);
        if (!collection.isEmpty()) {
            BackgroundExecutor.executor.execute(new ProgressUpdateTask(11, collection));
        }
        this.memoryCache.evictAll();
    }

    /**
     * Returns null when the URL is rejected, when the cache already holds the bitmap, or when
     * submission fails. On a cache hit, the callback runs right away on the calling thread. In
     * other cases it is left to BitmapLoader.
     */
    public final Future loadBitmap(String str, int i, kotlin.jvm.functions.Function1 callback2) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(str, "url");
        // Only bounded-length absolute http(s) URLs with a host and without user info or fragment are loaded
        Object valid;
        try {
            URI uri = new URI(str);
            String scheme = uri.getScheme();
            String lowerScheme;
            if (scheme != null) {
                lowerScheme = scheme.toLowerCase(Locale.ROOT);
            } else {
                lowerScheme = null;
            }
            // The URL must be at most 8192 characters, have a host, have no user info and no
            // fragment, and use http or https in any case. A string that cannot be parsed throws,
            // which is caught and treated as invalid.
            valid = str.length() <= 8192 && uri.getHost() != null && uri.getRawUserInfo() == null
                    && uri.getRawFragment() == null && (kotlin.jvm.internal.Intrinsics.areEqual(lowerScheme, "https") || kotlin.jvm.internal.Intrinsics.areEqual(lowerScheme, "http"));
        } catch (Throwable th) {
            valid = new kotlin.Result.Failure(th);
        }
        if (!(Boolean) (valid instanceof kotlin.Result.Failure ? Boolean.FALSE : valid)) {
            return null;
        }
        // The requested size is clamped to 32..480 on low memory and 32..2048 otherwise. The cache
        // key joins the URL and the clamped size, so 3000 on a normal device becomes "url#2048".
        int m = kotlin.ranges.RangesKt.coerceIn(i, 32, this.lowMemory ? 480 : 2048);
        String str2 = str + "#" + m;
        Bitmap bitmap = (Bitmap) this.memoryCache.get(str2);
        if (bitmap != null) {
            callback2.invoke(bitmap);
            return null;
        }
        long j = this.generation;
        // purge removes cancelled tasks from the queue, which frees slots before the new task is
        // submitted.
        this.executor.purge();
        Object result;
        try {
            result = this.executor.submit(new BitmapLoader(j, this, m, str, str2, callback2));
        } catch (Throwable th) {
            result = new kotlin.Result.Failure(th);
        }
        return (Future) (result instanceof kotlin.Result.Failure ? null : result);
    }

    /**
     * Loads at a fixed 640, which the clamp still cuts to 480 on low-memory devices.
     */
    public final void loadDefaultSize(String str, kotlin.jvm.functions.Function1 callback2) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(str, "url");
        loadBitmap(str, 640, callback2);
    }
}
