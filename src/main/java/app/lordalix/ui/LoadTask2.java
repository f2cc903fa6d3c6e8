/*
 * Background load step. It calls activity.clock.load with the query and time, then posts any
 * non-null result to the UI thread as an ApplyLoadResultTask, together with the source, page,
 * count, entry and callback. A null result posts nothing. An Exception is reported on the UI
 * thread through ErrorDialogRunnable, and invoke returns Unit either way.
 */
package app.lordalix.ui;

import app.lordalix.MainActivity;

import java.util.List;
import java.util.Set;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class LoadTask2 implements Function0 {
    public final MainActivity activity;
    public final String query;
    public final long time;
    public final CacheKey source;
    public final ChannelEntry entry;
    public final SeriesReturn callback;
    /**
     * page goes both to the result task and to the error runnable, so either outcome can be tied
     * to the same request.
     */
    public final int page;
    public final int count;
    @Override
    public Object invoke() {
        MainActivity activity = this.activity;
        String query = this.query;
        long time = this.time;
        CacheKey source = this.source;
        int page = this.page;
        int count = this.count;
        ChannelEntry entry = this.entry;
        SeriesReturn callback = this.callback;
        Set contentTypes = MainActivity.contentTypes;
        // Only Exception is caught; an Error thrown by load propagates out of invoke.
        try {
            List hits =
                activity.clock
                    .load(query, time);
            // A null list means there is nothing to apply, so no UI work is posted.
            if (hits != null) activity.runOnUiThread(new ApplyLoadResultTask(activity,
                                                                             source,
                                                                             page,
                                                                             count,
                                                                             query,
                                                                             hits,
                                                                             entry,
                                                                             callback));
        }
        catch (Exception exception) {activity.runOnUiThread(new ErrorDialogRunnable(page, activity, exception));}
        return Unit.INSTANCE;
    }
    public LoadTask2(MainActivity activity,
                    String query,
                    long time,
                    CacheKey source,
                    int page,
                    int count,
                    ChannelEntry entry,
                    SeriesReturn callback) {
        this.activity = activity;
        this.query = query;
        this.time = time;
        this.source = source;
        this.page = page;
        this.count = count;
        this.entry = entry;
        this.callback = callback;
    }
}
