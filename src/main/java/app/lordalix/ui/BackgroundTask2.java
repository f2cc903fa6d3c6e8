/*
 * Runs one of four background jobs, chosen by mode, and guards each with a generation token so
 * that work started for an older state is dropped. Mode 0 waits, then asks MainActivity to
 * prefetch the "movie" and "series" kinds that need refreshing. Mode 1 finishes a
 * PlaylistRefreshJob, mode 2 long-polls a portal for revision changes, and every other mode hands
 * a Bitmap to a callback. The constructors store target, argument and extra as plain Objects, and
 * run() casts them per mode, so each must match the types its branch expects.
 */
package app.lordalix.ui;

import android.app.job.JobParameters;
import android.graphics.Bitmap;
import android.os.SystemClock;

import app.lordalix.MainActivity;
import app.lordalix.PlaylistRefreshJob;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;
import java.util.Set;

import kotlin.collections.ArraysKt;
import kotlin.io.CloseableKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;
import kotlin.text.Charsets;
import kotlin.text.StringsKt;

import org.json.JSONObject;

public final class BackgroundTask2 implements Runnable {

    /**
     * Token captured at construction; each branch compares it with its owner's current generation
     * (MainActivity.clock, PlaylistRefreshJob.activeGeneration, RequestCancelHandle.generation or
     * ImageLoader.generation) and does nothing further once they differ.
     */
    public final long generation;

    /**
     * Per-mode payload: run() casts target, argument and extra to different types in each branch,
     * so a mismatch shows up as a ClassCastException only when the task runs.
     */
    public final Object target;

    public final Object argument;
    public final Object extra;

    /* Selects which task run() performs. */
    public final int mode;

    /**
     * Image delivery uses mode 3, which run() handles in its default branch by passing the bitmap
     * to the callback only while the loader's generation still equals this one.
     */
    public BackgroundTask2(long generation, ImageLoader imageLoader, Function1 callback, Bitmap bitmap) {
        this.mode = 3;
        this.generation = generation;
        this.target = imageLoader;
        this.argument = callback;
        this.extra = bitmap;
    }

    /**
     * Prefetch task (mode 0) for the given source and generation; the strategy only chooses the
     * initial delay.
     */
    public BackgroundTask2(ContentStrategy connectionMode, MainActivity mainActivity, long generation, CacheKey player) {
        this.mode = 0;
        this.target = connectionMode;
        this.argument = mainActivity;
        this.generation = generation;
        this.extra = player;
    }

    /**
     * The caller supplies the mode and must pass matching types: for mode 1 a PlaylistRefreshJob,
     * JobParameters and Ref.BooleanRef; for mode 2 a RequestCancelHandle, a base URL string and a
     * bearer token string.
     */
    public BackgroundTask2(Object obj, long generation, Object argument, Serializable serializable, int mode) {
        this.mode = mode;
        this.target = obj;
        this.generation = generation;
        this.argument = argument;
        this.extra = serializable;
    }

    @Override // java.lang.Runnable
    public final void run() {
        int i = this.mode;
        Object obj = this.extra;
        long j2 = this.generation;
        Object obj2 = this.argument;
        Object obj3 = this.target;
        switch (i) {
            case 0:
                MainActivity mainActivity = (MainActivity) obj2;
                CacheKey player = (CacheKey) obj;
                try {
                    ContentStrategy connectionMode = (ContentStrategy) obj3;
                    Set contentTypes = MainActivity.contentTypes;
                    // Waits 15 s for HYBRID and 8 s for any other strategy before the first check;
                    // an interrupt here goes to the InterruptedException handler.
                    Thread.sleep(connectionMode == ContentStrategy.HYBRID ? 15000L : 8000L);
                    Iterator it = ArraysKt.asList(new String[]{"movie", "series"}).iterator();
                    while (true) {
                        if (!it.hasNext()) {
                            break;
                        }
                        String str = (String) it.next();
                        // Rechecked before each kind: the task quits if the thread is interrupted,
                        // a newer generation started, the current source is no longer this player,
                        // EPG is unavailable or other requests are active.
                        if (Thread.currentThread().isInterrupted() || mainActivity.clock.currentGeneration() != j2 || !Intrinsics.areEqual(mainActivity.currentSource, player) || !mainActivity.isEpgAvailable || mainActivity.hasActiveRequests()) {
                            return;
                        }
                        // Only kinds whose cache state calls for a refresh are prefetched; the
                        // others are passed over without any pause.
                        if (KeyHelper.shouldRefresh(mainActivity.cacheManager().entryState(player, str), mainActivity.cacheManager().staleRefreshKinds(player, str), false)) {
                            // A null from prefetch ends the loop, so "series" is not tried after
                            // "movie" returns null; otherwise a 1 s pause comes before the next
                            // kind.
                            if (mainActivity.clock.prefetch(str, j2) == null) {
                                break;
                            } else {
                                Thread.sleep(1000L);
                            }
                        }
                    }
                    return;
                } catch (InterruptedException unused) {
                    // Catching InterruptedException clears the interrupt flag, so it is set again
                    // for the thread's owner to see.
                    Thread.currentThread().interrupt();
                    return;
                } catch (Exception unused2) {
                    // Any other failure ends the task quietly, with no retry.
                    return;
                }
            case 1:
                PlaylistRefreshJob playlistRefreshJob = (PlaylistRefreshJob) obj3;
                JobParameters jobParameters = (JobParameters) obj2;
                Ref.BooleanRef mutableFlag = (Ref.BooleanRef) obj;
                // A stopped job or a newer generation makes this completion stale, so jobFinished
                // is not called for it.
                if (!playlistRefreshJob.stopped && playlistRefreshJob.activeGeneration.get() == j2) {
                    // The flag is passed as needsReschedule; only when it is false is the next
                    // daily refresh scheduled here.
                    playlistRefreshJob.jobFinished(jobParameters, mutableFlag.element);
                    if (!mutableFlag.element) {
                        int jobId = PlaylistRefreshJob.jobId;
                        PlaylistUtilsKt.scheduleDailyRefresh(playlistRefreshJob, true);
                    }
                }
                return;
            case 2:
                // Long-polls the portal for revision changes while this generation is current.
                RequestCancelHandle requestCancelHandle = (RequestCancelHandle) obj3;
                String str2 = (String) obj2;
                String str3 = (String) obj;
                // Each pass is one long-poll request; the loop ends once the handle's generation
                // moves on or the thread is interrupted.
                while (requestCancelHandle.generation == j2 && !Thread.currentThread().isInterrupted()) {
                    try {
                        URL url = new URL(StringsKt.trimEnd(str2, '/') + "/api/device/changes?after=" + requestCancelHandle.contentLength + "&wait=15");
                        // Non-https URLs and URLs with user info throw here; the exception is
                        // caught below like any request failure, so the loop retries after 3 s.
                        if (!Intrinsics.areEqual(url.getProtocol(), "https") || url.getUserInfo() != null) {
                            throw new IllegalArgumentException("Failed requirement.");
                        }
                        HttpURLConnection httpURLConnection = (HttpURLConnection) requestCancelHandle.executor.invoke(url);
                        // After the connection opens, the generation is checked again under the
                        // handle's lock: if it changed, the new connection is closed and the task
                        // ends, otherwise it is stored in connection for code that takes the same
                        // lock.
                        synchronized (requestCancelHandle) {
                            if (requestCancelHandle.generation != j2) {
                                httpURLConnection.disconnect();
                                return;
                            }
                            requestCancelHandle.connection = httpURLConnection;
                        }
                        httpURLConnection.setConnectTimeout(8000);
                        // The 20 s read timeout exceeds the 15 s wait requested in the query.
                        httpURLConnection.setReadTimeout(20000);
                        // Redirects are not followed, so the bearer token goes only to the URL
                        // built above; a 3xx reply takes the non-2xx failure path.
                        httpURLConnection.setInstanceFollowRedirects(false);
                        httpURLConnection.setRequestProperty("Authorization", "Bearer " + str3);
                        try {
                            int responseCode = httpURLConnection.getResponseCode();
                            // A 404 is not treated as an error: the task sleeps 30 s and polls
                            // again, while other non-2xx codes throw and take the 3 s retry path.
                            if (responseCode == 404) {
                                Thread.sleep(30000L);
                            } else {
                                if (responseCode < 200 || responseCode >= 300) {
                                    throw new IllegalStateException("Portal change request failed");
                                }
                                InputStream inputStream = httpURLConnection.getInputStream();
                                Intrinsics.checkNotNullExpressionValue(inputStream, "getInputStream(...)");
                                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream, Charsets.UTF_8), 8192);
                                String body;
                                try {
                                    StringBuilder sb = new StringBuilder();
                                    char[] cbuf = new char[2048];
                                    // Reads in 2048-char chunks and fails once the body exceeds
                                    // 65536 chars; the check follows each append, so a body of
                                    // exactly 65536 chars is accepted.
                                    for (int read = bufferedReader.read(cbuf); read >= 0; read = bufferedReader.read(cbuf)) {
                                        sb.append(cbuf, 0, read);
                                        if (sb.length() > 65536) {
                                            throw new IllegalArgumentException("Failed requirement.");
                                        }
                                    }
                                    body = sb.toString();
                                } catch (Throwable readError) {
                                    // On a read error the reader is closed, any failure from close
                                    // is added to that error, and the error is rethrown.
                                    CloseableKt.closeFinally(bufferedReader, readError);
                                    throw readError;
                                }
                                bufferedReader.close();
                                // A body without a numeric revision makes JSONObject throw, which
                                // is handled like a failed request.
                                long j3 = new JSONObject(body).getLong("revision");
                                // pendingTime records the boot-relative time of every successful
                                // response, even when the revision is unchanged.
                                requestCancelHandle.pendingTime = SystemClock.elapsedRealtime();
                                // The generation is checked again because it may have moved on
                                // during the request; the client callback runs only on an actual
                                // change, e.g. 42 to 43, not on a repeated 42.
                                if (j2 == requestCancelHandle.generation && j3 != requestCancelHandle.contentLength) {
                                    requestCancelHandle.contentLength = j3;
                                    requestCancelHandle.client.invoke();
                                }
                            }
                        } catch (Throwable th) {
                            // Runs for any failure, including an interrupt during the 30 s sleep:
                            // the connection is closed and cleared only if it is still the one
                            // stored, and the error then goes to the outer handlers.
                            httpURLConnection.disconnect();
                            synchronized (requestCancelHandle) {
                                if (requestCancelHandle.connection == httpURLConnection) {
                                    requestCancelHandle.connection = null;
                                }
                            }
                            throw th;
                        }
                        // Same cleanup on the normal path before the next poll.
                        httpURLConnection.disconnect();
                        synchronized (requestCancelHandle) {
                            if (requestCancelHandle.connection == httpURLConnection) {
                                requestCancelHandle.connection = null;
                            }
                        }
                    } catch (InterruptedException unused3) {
                        // Reached from the 30 s sleep; the interrupt flag is set again and polling
                        // stops.
                        Thread.currentThread().interrupt();
                        return;
                    } catch (Exception unused4) {
                        // Other errors back off for 3 s before a retry, but only while this
                        // generation is current; otherwise the loop condition ends the task at
                        // once. An interrupt during the back-off also ends it.
                        if (requestCancelHandle.generation == j2) {
                            try {
                                Thread.sleep(3000L);
                            } catch (InterruptedException unused5) {
                                return;
                            }
                        }
                    }
                }
                return;
            default:
                // Bitmaps for a stale generation are dropped without calling the callback.
                if (j2 == ((ImageLoader) obj3).generation) {
                    ((Function1) obj2).invoke((Bitmap) obj);
                    return;
                }
                return;
        }
    }
}
