/*
 * Callback that takes a list of ChannelEntry rows and submits one PlaylistTask per channel id not
 * seen before to an executor, passing along the activity, loader, shared callback reference and
 * batch size.
 */
package app.lordalix.ui;

import app.lordalix.MainActivity;

import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;

public final class SubtitleRowSubmitter implements kotlin.jvm.functions.Function1 {
    public final Set<String> seenIds;
    public final MainActivity activity;
    public final ExecutorService executor;
    public final CacheKey loader;
    public final kotlin.jvm.internal.Ref.ObjectRef callback;
    public final int batchSize;

    public SubtitleRowSubmitter(Set<String> seenIds, MainActivity activity, ExecutorService executor, CacheKey loader, kotlin.jvm.internal.Ref.ObjectRef callback, int batchSize) {
        this.seenIds = seenIds;
        this.activity = activity;
        this.executor = executor;
        this.loader = loader;
        this.callback = callback;
        this.batchSize = batchSize;
    }

    @Override
    public final Object invoke(Object obj) {
        List<ChannelEntry> rows = (List) obj;
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(rows, "rows");
        for (ChannelEntry channel : rows) {
            String id = channel.id;
            // Set.add returns false for an id already recorded, so duplicates within this list or
            // from earlier calls are skipped; the id is recorded before submission, so a
            // submission that fails is not retried on a later call.
            if (this.seenIds.add(id)) {
                try {
                    // Any throwable from execute, such as a rejection after the executor is shut
                    // down, is swallowed and the loop moves on to the next row.
                    executor.execute(new PlaylistTask(activity, loader, channel, callback, activity, batchSize, 2));
                } catch (Throwable ignored) {
                }
            }
        }
        return kotlin.Unit.INSTANCE;
    }
}
