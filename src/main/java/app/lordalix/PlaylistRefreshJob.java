package app.lordalix;

import android.app.job.JobParameters;
import android.app.job.JobService;

import java.util.concurrent.atomic.AtomicLong;

import app.lordalix.ui.PlaylistRefreshTask;

/**
 * Daily background refresh of the saved playlists (and their guides), scheduled by
 * PlaylistUtilsKt.scheduleDailyRefresh under jobId. Each start runs a PlaylistRefreshTask on a
 * worker thread; the task checks stopped and generation between steps and finishes the job on the
 * main thread (BackgroundTask2 kind 1), which books the next run. The manifest must declare it as a
 * service with android.permission.BIND_JOB_SERVICE.
 */
public final class PlaylistRefreshJob extends JobService {
    public static final int jobId = 240601;

    /** Set when the system stops the job; a running task stops at its next check. */
    public volatile boolean stopped;
    /** Bumped on every start and stop, so a task of an earlier run sees it is stale. */
    public final AtomicLong generation = new AtomicLong();
    /** The same counter as generation (BackgroundTask2 reads it under this name). */
    public final AtomicLong activeGeneration = generation;

    @Override
    public boolean onStartJob(JobParameters params) {
        this.stopped = false;
        long runGeneration = this.generation.incrementAndGet();
        Thread worker = new Thread(new PlaylistRefreshTask(this, runGeneration, params), "playlist-refresh");
        worker.start();
        // The work continues on the worker; the task calls jobFinished.
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        this.stopped = true;
        this.generation.incrementAndGet();
        // Run again later under the job's backoff policy.
        return true;
    }
}
