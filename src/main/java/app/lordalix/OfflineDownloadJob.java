package app.lordalix;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.os.Handler;
import android.os.Looper;

import app.lordalix.ui.OfflineManager;

/**
 * Resumes the pending offline downloads once an unmetered network is available. OfflineManager
 * schedules it under jobId; each start hands the pending downloads to the download manager
 * (OfflineManager.resumePending) and then finishes. The manifest must declare it as a service with
 * android.permission.BIND_JOB_SERVICE.
 */
public final class OfflineDownloadJob extends JobService {
    public static final int jobId = 240602;

    /** Parameters of the running job; null once it has finished or was stopped. */
    public JobParameters params;

    @Override
    public boolean onStartJob(JobParameters params) {
        this.params = params;
        try {
            OfflineManager.Companion.getInstance(this).resumePending();
        } catch (Throwable error) {
            // Offline storage is unavailable: nothing can run now; the manager schedules again.
            this.params = null;
            return false;
        }
        // The downloads go on in the download manager; the job ends after this start.
        new Handler(Looper.getMainLooper()).post(this::finishWork);
        return true;
    }

    /** Ends the running job without asking for a retry. */
    public void finishWork() {
        JobParameters running = this.params;
        if (running == null) {
            return;
        }
        this.params = null;
        jobFinished(running, false);
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        this.params = null;
        // Run again later under the job's backoff policy.
        return true;
    }
}
