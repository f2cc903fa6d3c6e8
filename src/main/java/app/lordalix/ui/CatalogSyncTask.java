/*
 * Fetches a list for a query from the source, treats any failure as an empty list, and hands the
 * result, the request's start time and its serial to a CueUpdateTask. That task then runs either
 * directly on this thread or through the host's main handler, depending on the host's flag.
 */
package app.lordalix.ui;

import java.util.List;

import kotlin.collections.EmptyList;

import kotlin.Result;
public final class CatalogSyncTask implements Runnable {
    public final AppHost owner;
    public final SubtitleDao source;
    public final String query;
    public final long startTime;
    public final SectionViewHolder sink;
    public final long serial;

    public CatalogSyncTask(LiveGuideAdapter liveGuideAdapter, AppHost appHost, SubtitleDao catalogSource, String str, long j, SectionViewHolder sectionViewHolder, long j2) {
        this.owner = appHost;
        this.source = catalogSource;
        this.query = str;
        this.startTime = j;
        this.sink = sectionViewHolder;
        this.serial = j2;
    }

    @Override
    public final void run() {
        Object failure;
        SubtitleDao catalogSource = this.source;
        String str = this.query;
        try {
            // Any throwable here, not just exceptions, becomes an empty list below, so the
            // follow-up task still runs after a failed fetch.
            failure = catalogSource.getSubtitles(40, str, "");
        } catch (Throwable th) {
            failure = new Result.Failure(th);
        }
        List list = (List) (failure instanceof Result.Failure ? EmptyList.INSTANCE : failure);
        SectionViewHolder sectionViewHolder = this.sink;
        long j = this.serial;
        long j2 = this.startTime;
        AppHost appHost = this.owner;
        CueUpdateTask task = new CueUpdateTask(j2, appHost, sectionViewHolder, str, j, catalogSource, list);
        if (appHost.getSyncCatalogIo$app_release()) {
            task.run();
        } else {
            appHost.mainHandler.post(task);
        }
    }
}
