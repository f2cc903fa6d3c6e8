/*
 * Walks a channel's URL list, prewarming some entries through the activity's
 * okHttpDataSourceFactory and waiting on others, then hands the loading overlay to OverlayRemover.
 * An entry is warmed only when it equals "live" or liveOnly is set. Any other entry instead blocks
 * the loop, polling every 100 ms, until the request stops being current or its deadline passes.
 * The activity fields it polls are shared with the UI thread and decide when it gives up.
 */
package app.lordalix.ui;

import android.os.SystemClock;
import android.widget.FrameLayout;

import app.lordalix.MainActivity;

import java.util.List;
import java.util.Set;
import kotlin.jvm.internal.Intrinsics;

public final class ChannelWarmupTask implements Runnable {

    public final List channelUrls;

    public final MainActivity activity;

    public final boolean liveOnly;

    public final CacheKey channelKey;

    public final int requestId;

    public final long startTimeMs;

    public final FrameLayout container;

    public final PlaybackLoadingView overlay;

    public ChannelWarmupTask(List channelUrls, MainActivity activity, boolean liveOnly, CacheKey channelKey, int requestId, long startTimeMs, FrameLayout container, PlaybackLoadingView overlay) {
        this.channelUrls = channelUrls;
        this.activity = activity;
        this.liveOnly = liveOnly;
        this.channelKey = channelKey;
        this.requestId = requestId;
        this.startTimeMs = startTimeMs;
        this.container = container;
        this.overlay = overlay;
    }

    @Override
    public final void run() {
        long startTime = this.startTimeMs;
        Set localUrls = MainActivity.contentTypes;
        for (Object item : this.channelUrls) {
            String url = (String) item;
            if (!Intrinsics.areEqual(url, "live") && !this.liveOnly) {
                // Wait up to 40 s while this request is still the current one
                long deadline = SystemClock.elapsedRealtime() + 40000;
                while (this.activity.autoSwitch && Intrinsics.areEqual(this.activity.currentSource, this.channelKey) && !this.activity.stopped) {
                    // requestId is compared with channelHistoryPosition on each pass, so a newer
                    // channel request ends the wait early.
                    if (this.requestId != this.activity.channelHistoryPosition || SystemClock.elapsedRealtime() >= deadline) {
                        break;
                    }
                    try {
                        Thread.sleep(100L);
                        continue;
                    } catch (InterruptedException e) {
                        // Restoring the interrupt flag means any later wait in this run breaks out
                        // at once, because sleep throws again immediately.
                        Thread.currentThread().interrupt();
                    }
                    break;
                }
                continue;
            }
            // Failures from warm are swallowed, so one bad URL does not stop the remaining entries
            // or the overlay removal.
            try {
                this.activity.okHttpDataSourceFactory.warm(url, startTime);
            } catch (Throwable e) {}
        }
        // Uses the mode-1 OverlayRemover, which removes the overlay 450 ms later rather than right
        // away.
        this.activity.runOnUiThread(new OverlayRemover(this.activity, this.container, this.overlay));
    }
}
