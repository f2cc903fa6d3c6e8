/*
 * Builds home sections for a source in two passes and hands each result to a listener. Kind 0
 * builds with the final flag false, delivers the result if one was built, and then queues kind 1
 * on the activity's background executor. Kind 1 builds again with the flag true and delivers that
 * result. Either pass does nothing while the activity's isLoading2 flag is set, and a failed build
 * is dropped without being reported.
 */
package app.lordalix.ui;

import app.lordalix.MainActivity;

import kotlin.Result;
import kotlin.jvm.functions.Function1;

public final class MainActivityTask3 implements Runnable {
    public final int kind;
    public final MainActivity activity;
    public final Function1 listener;
    public final CacheKey source;
    public final long baseTimeSeconds;
    public final OfflineManager dispatcher;

    public MainActivityTask3(MainActivity activity, Function1 listener, CacheKey cacheKey, long baseTimeSeconds, OfflineManager dispatcher, int i) {
        this.kind = i;
        this.activity = activity;
        this.listener = listener;
        this.source = cacheKey;
        this.baseTimeSeconds = baseTimeSeconds;
        this.dispatcher = dispatcher;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.kind) {
            case 0: {
                CacheKey source = this.source;
                long j = this.baseTimeSeconds;
                OfflineManager dispatcher = this.dispatcher;
                MainActivity activity = this.activity;
                // The flag is read when the task runs, so a pass queued before the flag was set
                // still returns without building.
                if (!activity.isLoading2) {
                    Object obj;
                    try {
                        obj = activity.buildSections(source, j, dispatcher, false);
                    } catch (Throwable throwable) {
                        obj = new Result.Failure(throwable);
                    }
                    // A thrown build becomes a failure and maps to null. The listener is then
                    // skipped, but the second pass is still queued.
                    HomeData homeData = (HomeData) (obj instanceof Result.Failure ? null : obj);
                    Function1 cached = this.listener;
                    if (homeData != null) {
                        cached.invoke(homeData);
                    }
                    // Follow the cached pass with a refreshing one in the background
                    activity.backgroundExecutor.execute(new MainActivityTask3(activity, cached, source, j, dispatcher, 1));
                }
                return;
            }
            default: {
                CacheKey source2 = this.source;
                long j2 = this.baseTimeSeconds;
                OfflineManager dispatcher2 = this.dispatcher;
                MainActivity activity2 = this.activity;
                if (!activity2.isLoading2) {
                    Object obj2;
                    try {
                        obj2 = activity2.buildSections(source2, j2, dispatcher2, true);
                    } catch (Throwable throwable2) {
                        obj2 = new Result.Failure(throwable2);
                    }
                    HomeData homeData2 = (HomeData) (obj2 instanceof Result.Failure ? null : obj2);
                    // In this pass the listener runs wherever the background executor runs its
                    // tasks.
                    if (homeData2 != null) {
                        this.listener.invoke(homeData2);
                    }
                }
                return;
            }
        }
    }
}
