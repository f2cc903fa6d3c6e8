/*
 * Tracks one in-flight HTTP request by its connection, its thread and a generation number, so that
 * cancel can invalidate it and tear it down. Work is expected to compare its own copy of
 * generation with this one. cancel bumps the generation, clears the references and interrupts the
 * thread.
 */
package app.lordalix.ui;

import app.lordalix.ui.ProgressUpdateTask;

import java.net.HttpURLConnection;
import java.util.Collection;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;

public final class RequestCancelHandle {
    public final ActionRunner client;
    public final Function1 executor;
    /**
     * Volatile so that other threads see a cancel's increment without locking.
     */
    public volatile long generation;
    public volatile HttpURLConnection connection;
    public Thread thread;
    public volatile long pendingTime;
    public String lastUrl;
    public long contentLength;

    public RequestCancelHandle(ActionRunner client) {
        super();
        this.client = client;
        this.executor = new ValueMapper(12);
        this.lastUrl = "";
        // -1 marks the content length as unknown; lastUrl starts empty instead of null.
        this.contentLength = -1;
    }

    public final synchronized void cancel() {
        // Incrementing first makes any work holding the old generation stale before its thread or
        // connection is touched.
        long l = this.generation;
        this.generation = l + 1;
        this.pendingTime = 0;
        HttpURLConnection httpURLConnection = this.connection;
        this.connection = null;
        Thread thread = this.thread;
        if (thread != null) {
            thread.interrupt();
        }
        this.thread = null;
        if (httpURLConnection != null) {
            // Hands the detached connection to a ProgressUpdateTask on BackgroundExecutor, so
            // whatever is done with it runs off the calling thread and outside this lock.
            Collection snapshot = CollectionsKt.listOf(httpURLConnection);
            if (!snapshot.isEmpty()) {
                BackgroundExecutor.executor.execute(new ProgressUpdateTask(11, snapshot));
            }
        }
        return;
    }
}
