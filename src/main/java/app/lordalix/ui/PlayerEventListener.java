/*
 * Keeps a MainActivity in step with Media3 player callbacks; all state is read from and written to
 * that activity, and the listener holds nothing else. Play and state changes toggle OfflineManager
 * between pausing downloads while media actually plays and resuming them otherwise. Reaching the
 * ready state clears stall and retry bookkeeping, and ending a non-live item marks it completed
 * and can offer the next episode. Errors pass through a series of recovery steps, each returning
 * early when it takes the error; when none does, a diagnostic text is built into
 * activity.currentChannelId and a toast may be shown. Track changes record the current audio
 * groups and store selected subtitle and audio track descriptions per stream URL in
 * SharedPreferences.
 */
package app.lordalix.ui;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.SystemClock;
import android.view.View;

import androidx.media3.decoder.ffmpeg.FfmpegLibrary;
import androidx.media3.common.Format;
import androidx.media3.common.MediaItem;
import androidx.media3.common.PlaybackException;
import androidx.media3.common.Player;
import androidx.media3.common.Tracks;
import androidx.media3.common.VideoSize;
import androidx.media3.exoplayer.ExoPlayer;

import app.lordalix.MainActivity;
import app.audio.ResultFormatter;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;
import androidx.media3.datasource.HttpDataSource;
import kotlin.Pair;
import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.ranges.IntProgression;
import kotlin.ranges.IntRange;
import kotlin.ranges.RangesKt;
import kotlin.text.Charsets;
import kotlin.text.StringsKt;

/**
 * Receives player events and keeps the activity's playback state, recovery
 * and track caches in step with them.
 */
public final class PlayerEventListener implements Player.Listener {
    /**
     * The one activity whose fields every callback reads and mutates, so callbacks share state
     * only through it.
     */
    public final MainActivity activity;

    /**
     * Only stores the activity; no player registration happens here.
     */
    public PlayerEventListener(MainActivity activity) {
        this.activity = activity;
    }

    /**
     * Computes whether media is really playing and mirrors that into OfflineManager, then may
     * pause the player at once and refreshes the category and auto-hide UI.
     */
    @Override
    public final void onPlayWhenReadyChanged(boolean playWhenReady, int reason) {
        boolean playing;
        // Playing needs playWhenReady plus a state that is neither STATE_IDLE (1) nor STATE_ENDED
        // (4); a buffering or ready player with playWhenReady counts as playing.
        if (playWhenReady) {
            ExoPlayer player = this.activity.player;
            playing = player.getPlaybackState() != 1 && this.activity.player.getPlaybackState() != 4;
        } else {
            playing = false;
        }
        // The static flag is written even when no OfflineManager instance exists yet, so a manager
        // created later can read the current value.
        OfflineManager.offlineMode = playing;
        OfflineManager manager = OfflineManager.instance;
        if (manager != null) {
            if (playing) {
                // While playing, downloads are paused; otherwise the download mode is re-synced
                // and pending downloads are resumed.
                manager.downloadManager.pauseDownloads();
            } else {
                manager.syncDownloadMode();
                // Any failure from resumePending is swallowed so it cannot escape the player
                // callback.
                try {
                    manager.resumePending();
                } catch (Throwable ignored) {
                }
            }
        }
        // A play request while isCategoryLocked() is false is undone at once by pausing, and
        // seekKeyframe is cleared; with a locked category playback continues.
        if (playWhenReady && !this.activity.isCategoryLocked()) {
            Player player = this.activity.player;
            player.pause();
            this.activity.seekKeyframe = false;
        }
        this.activity.updateCategoriesOnly();
        this.activity.scheduleAutoHide();
    }

    /**
     * Playing-state flips only reschedule the controls' auto-hide.
     */
    @Override
    public final void onIsPlayingChanged(boolean isPlaying) {
        activity.scheduleAutoHide();
    }

    /**
     * Only when aspectRatioFor(aspectMode) yields a ratio is a task queued on the video view, so
     * it runs on the UI thread after this callback returns.
     */
    @Override
    public final void onVideoSizeChanged(VideoSize videoSize) {
        MainActivity activity = this.activity;
        if (PlaylistUtilsKt.aspectRatioFor(activity.aspectMode) != null) {
            View video = activity.video;
            video.post(new ActivityTask(activity, 23)::invoke);
        }
    }

    /**
     * Suppression changes only reschedule the auto-hide.
     */
    @Override
    public final void onPlaybackSuppressionReasonChanged(int value) {
        activity.scheduleAutoHide();
    }

    /**
     * Repeats the offline-mode toggle with the new state, then handles STATE_READY (3) by clearing
     * recovery state and STATE_ENDED (4) by marking completion and offering the next episode.
     */
    @Override
    public final void onPlaybackStateChanged(int playbackState) {
        // Captured for the synchronized read of OfflineManager.instance in the ended branch.
        Object lock = OfflineManager.LOCK;
        ExoPlayer player = this.activity.player;
        boolean playWhenReady = player.getPlayWhenReady();
        // The incoming playbackState is used instead of querying the player, combined with the
        // player's current playWhenReady.
        boolean playing = playWhenReady && playbackState != 1 && playbackState != 4;
        OfflineManager.offlineMode = playing;
        OfflineManager manager = OfflineManager.instance;
        if (manager != null) {
            if (playing) {
                manager.downloadManager.pauseDownloads();
            } else {
                manager.syncDownloadMode();
                try {
                    manager.resumePending();
                } catch (Throwable ignored) {
                }
            }
        }
        this.activity.updateCategoriesOnly();
        this.activity.scheduleAutoHide();
        // Ready state: every recovery counter, flag and pending callback is reset here, so a later
        // error starts its retry ladders from zero.
        if (playbackState == 3) {
            MainActivity activity = this.activity;
            activity.waitingForReady = false;
            // A pending source switch only completes when the player reached ready on the very
            // source that was targeted.
            if (activity.sourceSwitch.pending && Objects.equals(activity.switchTarget, activity.currentSource)) {
                activity.sourceSwitch.complete();
                activity.onSourceSwitched();
            }
            activity.onPlaybackReady();
            activity.autoRefreshing = false;
            activity.stallReason = null;
            activity.stallSince = 0L;
            // The stall runnable is removed from the handler before the reference is dropped, so
            // it cannot fire after playback recovered.
            Runnable stallTask = activity.stallTask;
            if (stallTask != null) {
                activity.handler.removeCallbacks(stallTask);
            }
            activity.stallTask = null;
            activity.playbackRetryCount = 0;
            activity.retryPaused = false;
            activity.autoResumeOnForeground = false;
            // The same removal is done for the queued retry task.
            PlaybackStarter retryTask = activity.retryTask;
            if (retryTask != null) {
                activity.handler.removeCallbacks(retryTask);
            }
            activity.retryTask = null;
            // Incremented once per transition to ready.
            activity.playbackGeneration += 1L;
            // Live channels additionally get onLiveChannelReady with the channel now playing.
            if ("live".equals(activity.contentType)) {
                ChannelEntry channel = activity.currentChannel;
                if (channel != null) {
                    activity.onLiveChannelReady(channel);
                }
            }
        }
        // Status is refreshed for every state, before the ended handling below.
        this.activity.updateStatus();
        // Ended state: only acts when a channel is current.
        if (playbackState == 4) {
            MainActivity activity = this.activity;
            ChannelEntry channel = activity.currentChannel;
            if (channel != null) {
                if (!"live".equals(activity.contentType)) {
                    try {
                        OfflineManager current;
                        // Only the instance read is locked; markCompleted runs outside the lock
                        // and any exception it throws is ignored.
                        synchronized (lock) {
                            current = OfflineManager.instance;
                        }
                        if (current != null) {
                            String sourceKey = activity.sourceKey;
                            // The stored sourceKey is preferred; when null, one is built from the
                            // current source and content type.
                            current.markCompleted(channel, sourceKey == null
                                    ? activity.buildSourceKey(activity.currentSource, activity.contentType) : sourceKey);
                        }
                    } catch (Throwable ignored) {
                    }
                }
                // Auto-advance needs non-live content, isEpgAvailable and the "auto_next"
                // preference, which counts as true when never set.
                if (!"live".equals(activity.contentType) && activity.isEpgAvailable
                        && new PlaybackSettings(activity).prefs.getBoolean("auto_next", true)) {
                    // The season only counts when it holds the finished item.
                    EpisodeContext season = activity.currentSeason;
                    String finishedId = channel.id;
                    if (season != null) {
                        boolean containsFinished = false;
                        for (Object episode : season.episodes) {
                            if (Objects.equals(((ChannelEntry) episode).id, finishedId)) {
                                containsFinished = true;
                                break;
                            }
                        }
                        if (!containsFinished) {
                            season = null;
                        }
                    }
                    // Episodes of a matching season are used; otherwise the activity's items, but
                    // only with a category chosen and a non-live list type, else nothing happens.
                    List list = null;
                    if (season != null) {
                        list = season.episodes;
                    } else {
                        if (activity.currentCategory != null && !"live".equals(activity.listType)) {
                            list = activity.items;
                        }
                        if (list == null) {
                            return;
                        }
                    }
                    // Finds the finished entry by matching both id and url; -1 when absent, in
                    // which case no dialog is shown.
                    int index = 0;
                    Iterator iterator = list.iterator();
                    while (true) {
                        if (!iterator.hasNext()) {
                            index = -1;
                            break;
                        }
                        ChannelEntry entry = (ChannelEntry) iterator.next();
                        if (Objects.equals(entry.id, finishedId) && Objects.equals(entry.url, channel.url)) {
                            break;
                        }
                        index++;
                    }
                    if (index >= 0) {
                        // The last entry has no successor: with 5 entries and the finished one at
                        // index 4, nextIndex is 5, which is not below 5, so the method returns.
                        int nextIndex = index + 1;
                        if (nextIndex >= list.size()) {
                            return;
                        }
                        ChannelEntry next = (ChannelEntry) list.get(nextIndex);
                        // Controls are hidden and any earlier next-episode dialog is dismissed, so
                        // at most one is stored in nextEpisodeDialog.
                        activity.hideControls();
                        Dialog dialog = activity.nextEpisodeDialog;
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        // The label joins the episode code computed against the whole list, a
                        // middle dot separator and the next entry's name.
                        String label = PlaylistUtilsKt.episodeCode(next, list) + "  \u00b7  " + next.name;
                        // The task receives the finished channel, the season (possibly null) and
                        // the next entry.
                        NextEpisodeDialog nextDialog = new NextEpisodeDialog(activity, next, label,
                                new BackgroundTask(activity, channel, season, next, 3));
                        nextDialog.show();
                        activity.nextEpisodeDialog = nextDialog;
                    }
                    return;
                }
            }
        }
    }

    /**
     * Tries recovery steps in a fixed order, each returning once it takes the error: background
     * live deferral, pending live restart, timed retries, connection decision, container reopen,
     * failed-channel handling, live-window seek, a single 406 retry and background VOD deferral.
     * Only if none takes it is the diagnostic report built and a toast possibly shown.
     */
    @Override
    public final void onPlayerError(PlaybackException error) {
        MainActivity activity = this.activity;
        // Metadata is refreshed before any filtering, so even ignored errors trigger it.
        activity.updateMetadata();
        // Ignore errors from a media item that is no longer the current one.
        if (activity.currentSessionId != null) {
            Player player = activity.player;
            MediaItem item = player.getCurrentMediaItem();
            // The stale check needs both a session id and a current item with a mediaId; without
            // either, the error is treated as current.
            if ((item != null ? item.mediaId : null) != null) {
                Player currentPlayer = activity.player;
                MediaItem currentItem = currentPlayer.getCurrentMediaItem();
                if (!Objects.equals(currentItem != null ? currentItem.mediaId : null, activity.currentSessionId)) {
                    return;
                }
            }
        }
        // A live error while in the background is not retried now when transient; it only marks a
        // resume for when the app returns to the foreground.
        if ("live".equals(activity.contentType) && activity.isInBackground) {
            int errorCode = error.errorCode;
            Set<Throwable> seen = Collections.newSetFromMap(new IdentityHashMap<>());
            Throwable cause = error;
            Integer status = null;
            // Walks the cause chain for the first HttpDataSource.InvalidResponseCodeException whose code lies in 100–599. The identity
            // set stops the walk at a cause seen before, so a chain A→B→A ends at the second A,
            // and depth 12 caps it. The same walk is repeated further down.
            for (int depth = 0; depth < 12 && cause != null && seen.add(cause); depth++) {
                // Only a 100–599 code stops the walk; an exception carrying, for example, 0 is
                // skipped and the walk moves on to its cause.
                if (cause instanceof HttpDataSource.InvalidResponseCodeException) {
                    int code = ((HttpDataSource.InvalidResponseCodeException) cause).responseCode;
                    if (100 <= code && code < 600) {
                        status = code;
                        break;
                    }
                }
                cause = cause.getCause();
            }
            // With a status, 408 and 429 count as transient, along with the IntRange(500, 599)
            // test. Without a status, codes 2000–2003, 1002 and 1003 count as transient, which are
            // the I/O, behind-live-window and timeout codes named in the switch below.
            boolean transientError = status != null
                    ? status.intValue() == 408 || status.intValue() == 429
                    || new IntRange(500, 599).contains(status.intValue())
                    : errorCode == 2000 || errorCode == 2001 || errorCode == 2002 || errorCode == 2003
                    || errorCode == 1002 || errorCode == 1003;
            // Example: a cause with 503 passes the 500–599 test and defers; 404 is not transient
            // and falls through to the next steps.
            if (transientError) {
                activity.autoResumeOnForeground = true;
                activity.updateStatus();
                return;
            }
        }
        // A pending live restart takes any live error and retries directly, ahead of all other
        // handling.
        if (activity.liveRestartPending && "live".equals(activity.contentType)) {
            activity.retry();
            activity.updateStatus();
            return;
        }
        // Timed retries apply only to a live channel in the foreground with isEpgAvailable and no
        // load in progress.
        if ("live".equals(activity.contentType) && activity.currentChannel != null && activity.isEpgAvailable
                && !activity.isLoading && !activity.isInBackground) {
            Set<Throwable> seen = Collections.newSetFromMap(new IdentityHashMap<>());
            Throwable cause = error;
            Integer status = null;
            for (int depth = 0; depth < 12 && cause != null && seen.add(cause); depth++) {
                if (cause instanceof HttpDataSource.InvalidResponseCodeException) {
                    int code = ((HttpDataSource.InvalidResponseCodeException) cause).responseCode;
                    if (100 <= code && code < 600) {
                        status = code;
                        break;
                    }
                }
                cause = cause.getCause();
            }
            // Asks the session cache whether this error is a repeated content rejection.
            boolean repeatedContentRejection = activity.playbackSession.isContentRejected(error);
            // Retry when the status is in RETRYABLE_CODES, or when there is no status but the
            // content was rejected repeatedly.
            if (status != null && RetryPolicy.RETRYABLE_CODES.contains(status)
                    || status == null && repeatedContentRejection) {
                boolean handled = true;
                // Because of short-circuiting, requestConnectionDecision is only consulted for 406
                // with itemLimit of at least 1; when it returns true, no retry is scheduled yet
                // the error still counts as handled.
                if (status == null || (status.intValue() != 406 || activity.itemLimit < 1
                        || !activity.requestConnectionDecision(error))) {
                    // itemLimit serves as the attempt number and indexes the delay array.
                    int attempt = activity.itemLimit;
                    long seekTimestamp = activity.lastSeekTime;
                    long now = SystemClock.elapsedRealtime();
                    Long delay = null;
                    // Retries only run within 12 s of the last start and follow the delay ladder.
                    if (seekTimestamp > 0L && now - seekTimestamp <= 12000L) {
                        // Example: attempt 0 within the window takes DELAY_MILLIS[0]; attempt 4,
                        // or a last start older than 12 000 ms, leaves delay null, so handled
                        // becomes false and later steps run.
                        long[] delays = RetryPolicy.DELAY_MILLIS;
                        if (attempt >= 0 && attempt < 4) {
                            delay = delays[attempt];
                        }
                    }
                    if (delay == null) {
                        handled = false;
                    } else {
                        // Bumping itemLimit advances the ladder for the next error;
                        // pendingRunnable marks that a retry was issued, which the single 406
                        // retry further down checks.
                        activity.itemLimit++;
                        activity.pendingRunnable = true;
                        activity.retryPaused = false;
                        activity.autoRefreshing = false;
                        activity.scheduleRetry(delay, false);
                    }
                }
                // With handled false, control continues to requestConnectionDecision below.
                if (handled) {
                    activity.updateStatus();
                    return;
                }
            }
        }
        // A connection decision that takes the error ends handling after a status refresh.
        if (activity.requestConnectionDecision(error)) {
            activity.updateStatus();
            return;
        }
        // Container recovery needs isUsableNow and code 3003 with no HTTP status anywhere in the
        // cause chain.
        if (activity.isUsableNow() && (error.errorCode == 3003 && PlaylistUtilsKt.findHttpStatus(error) == null)) {
            // A retry already queued is left to run; only the status is refreshed.
            if (activity.retryTask != null) {
                activity.updateStatus();
                return;
            }
            ContainerRecovery recovery = activity.containerRecovery;
            int errorCode = error.errorCode;
            Integer status = PlaylistUtilsKt.findHttpStatus(error);
            boolean live = "live".equals(activity.contentType);
            ResponseErrorCache session = activity.playbackSession;
            boolean repeated;
            // The lookup in the session cache is done under its lock; repeated is true only when
            // the recorded failure has emptyTs set.
            synchronized (session.lock) {
                LoadFailure failure = session.findErrorFor(error);
                repeated = failure != null && failure.emptyTs;
            }
            if (live && status == null && errorCode == 3003) {
                // A second reopen needs a repeated failure and is limited to two more tries.
                boolean reopen = true;
                // The first reopen needs no repeat and leaves attempts at 0; later reopens need a
                // repeated failure and increment attempts.
                if (recovery.attempted) {
                    if (!repeated || recovery.attempts >= 2) {
                        reopen = false;
                    } else {
                        recovery.attempts = recovery.attempts + 1;
                    }
                }
                if (reopen) {
                    recovery.attempted = true;
                    recovery.alternateUrl = null;
                    recovery.alternateFormat = null;
                    recovery.startedAt = -1L;
                    // This message is stored in currentGroupId, which is appended to the
                    // diagnostic report built further down.
                    activity.currentGroupId = "A fresh connection to the same channel was opened after a container error. URL and output format were kept unchanged.";
                    int attempts = activity.containerRecovery.attempts;
                    // Delay by attempt count: 0 gives 750 ms, 1 gives 1500 ms, 2 or more gives
                    // 3000 ms; once attempts reaches 2 no further reopen is taken and the error
                    // falls through.
                    activity.scheduleRetry(attempts != 0 ? attempts != 1 ? 3000L : 1500L : 750L, true);
                    activity.updateStatus();
                    return;
                }
            }
        }
        // When handleFailedChannel returns true, nothing else happens for this error.
        if (!activity.handleFailedChannel(error, false)) {
            int errorCode = error.errorCode;
            boolean live = "live".equals(activity.contentType);
            boolean hasChannel = activity.currentChannel != null;
            boolean visible = activity.isEpgAvailable && !activity.isLoading && !activity.isFinishing();
            ExoPlayer player = activity.player;
            boolean playWhenReady = player.getPlayWhenReady();
            boolean categoryLocked = activity.isCategoryLocked();
            // guard.used makes the seek one-shot; a second 1002 goes on to the later steps.
            LiveWindowGuard guard = activity.liveWindowGuard;
            // Behind the live window: jump back to the live edge once.
            if (errorCode == 1002 && live && hasChannel && visible && playWhenReady && categoryLocked && !guard.used) {
                guard.used = true;
                ExoPlayer seekPlayer = activity.player;
                // Seeking to the default position before prepare restarts the live stream at its
                // default position.
                seekPlayer.seekToDefaultPosition();
                ExoPlayer preparePlayer = activity.player;
                preparePlayer.prepare();
                // currentChannelId, which otherwise receives the diagnostic report, is set to
                // "None" here.
                activity.currentChannelId = "None";
                return;
            }
            if ("live".equals(activity.contentType) && activity.currentChannel != null && activity.isEpgAvailable
                    && !activity.isLoading) {
                // pendingRunnable is also set by the timed-retry branch, so this retry is skipped
                // when an earlier retry already ran and the flag is still set.
                boolean alreadyRetried = activity.pendingRunnable;
                Set<Throwable> seen = Collections.newSetFromMap(new IdentityHashMap<>());
                Throwable cause = error;
                Integer status = null;
                for (int depth = 0; depth < 12 && cause != null && seen.add(cause); depth++) {
                    if (cause instanceof HttpDataSource.InvalidResponseCodeException) {
                        int code = ((HttpDataSource.InvalidResponseCodeException) cause).responseCode;
                        if (100 <= code && code < 600) {
                            status = code;
                            break;
                        }
                    }
                    cause = cause.getCause();
                }
                boolean repeatedContentRejection = activity.playbackSession.isContentRejected(error);
                // Taken for HTTP 406, or for code 2001 without a status when the content was
                // rejected repeatedly.
                if (!alreadyRetried && (status != null && status.intValue() == 406
                        || status == null && error.errorCode == 2001 && repeatedContentRejection)) {
                    activity.pendingRunnable = true;
                    activity.retryPaused = false;
                    // The retry count and last retry time are reset before a 3000 ms retry is
                    // scheduled.
                    activity.playbackRetryCount = 0;
                    activity.lastRetryAt = 0L;
                    activity.scheduleRetry(3000L, true);
                    activity.updateStatus();
                    return;
                }
            }
            // Non-live counterpart of the background deferral: a transient error sets
            // vodResumeOnForeground instead.
            if (!"live".equals(activity.contentType) && activity.isInBackground) {
                int uiErrorCode = error.errorCode;
                Set<Throwable> seen = Collections.newSetFromMap(new IdentityHashMap<>());
                Throwable cause = error;
                Integer status = null;
                for (int depth = 0; depth < 12 && cause != null && seen.add(cause); depth++) {
                    if (cause instanceof HttpDataSource.InvalidResponseCodeException) {
                        int code = ((HttpDataSource.InvalidResponseCodeException) cause).responseCode;
                        if (100 <= code && code < 600) {
                            status = code;
                            break;
                        }
                    }
                    cause = cause.getCause();
                }
                boolean transientError = status != null
                        ? status.intValue() == 408 || status.intValue() == 429
                        || new IntRange(500, 599).contains(status.intValue())
                        : uiErrorCode == 2000 || uiErrorCode == 2001 || uiErrorCode == 2002 || uiErrorCode == 2003
                        || uiErrorCode == 1002 || uiErrorCode == 1003;
                if (transientError) {
                    activity.vodResumeOnForeground = true;
                    activity.updateStatus();
                    return;
                }
            }
            // For a repeated content rejection the report starts with a translated provider
            // explanation followed by a blank line; otherwise the prefix is empty.
            String providerHint = activity.playbackSession.isContentRejected(error)
                    ? LocalizedStrings.translate(activity,
                    "The provider did not send video for this channel. It answered with a web page and closed the connection, also after several automatic retries. This usually means the channel is offline at the provider, the account has reached its connection limit (another device or app is watching), or this channel is not included in the account. Try again later or choose another channel.")
                    .concat("\n\n") : "";

            CacheKey source = activity.currentSource;
            // The source type names the backend; a missing source or type gives "unknown".
            String backend = source != null ? source.type : null;
            if (backend == null) {
                backend = "unknown";
            }

            // Stream type from the current URL, else from the channel's MIME type or URL.
            String currentTitle = activity.currentTitle;
            // The title goes through guessMimeType first. The channel's own MIME type is used
            // next, unless StringsKt.isBlank holds for it. The channel url comes last, with a null url
            // passed as an empty string.
            String mimeType = currentTitle != null ? MediaHelpers.guessMimeType(currentTitle) : null;
            if (mimeType == null) {
                ChannelEntry channel = activity.currentChannel;
                mimeType = channel != null ? channel.mimeType : null;
                if (mimeType != null && StringsKt.isBlank(mimeType)) {
                    mimeType = null;
                }
                if (mimeType == null) {
                    ChannelEntry channelRef = activity.currentChannel;
                    String url = channelRef != null ? channelRef.url : null;
                    mimeType = MediaHelpers.guessMimeType(url == null ? "" : url);
                }
            }
            String streamType;
            // Only the HLS and DASH MIME types are matched; anything else, null included, is
            // reported as Progressive.
            if ("application/x-mpegURL".equals(mimeType)) {
                streamType = "HLS";
            } else if ("application/dash+xml".equals(mimeType)) {
                streamType = "DASH";
            } else {
                streamType = "Progressive";
            }

            // The load phase comes from the failure recorded for this error, read under the
            // session lock, with "Unknown" when none exists.
            ResponseErrorCache session = activity.playbackSession;
            String loadPhase;
            synchronized (session.lock) {
                LoadFailure failure = session.findErrorFor(error);
                loadPhase = failure != null ? failure.phase : "Unknown";
            }

            // Each label is passed to firstMatchOrUnknown with a fixed list of the values the
            // report may show.
            String safeBackend = PlaylistUtilsKt.firstMatchOrUnknown(backend, ArraysKt.asList(new String[]{"Xtream", "M3U"}));
            String safeStreamType = PlaylistUtilsKt.firstMatchOrUnknown(streamType,
                    ArraysKt.asList(new String[]{"HLS", "DASH", "Progressive"}));
            String safePhase = PlaylistUtilsKt.firstMatchOrUnknown(loadPhase,
                    ArraysKt.asList(new String[]{"Manifest", "Media", "Initialization", "DRM", "Unknown"}));

            // The cause chain is walked again here to get the status for the hint and the report.
            Set<Throwable> seen = Collections.newSetFromMap(new IdentityHashMap<>());
            Throwable cause = error;
            Integer httpStatus = null;
            for (int depth = 0; depth < 12 && cause != null && seen.add(cause); depth++) {
                if (cause instanceof HttpDataSource.InvalidResponseCodeException) {
                    int code = ((HttpDataSource.InvalidResponseCodeException) cause).responseCode;
                    if (100 <= code && code < 600) {
                        httpStatus = code;
                        break;
                    }
                }
                cause = cause.getCause();
            }
            String hint;
            // 401 and 403 share one hint; codes not matched here, for example 410, get the generic
            // last hint.
            if (httpStatus != null && httpStatus.intValue() == 401 || httpStatus != null && httpStatus.intValue() == 403) {
                hint = "The server rejected this request. The response alone does not identify whether the cause is the resource, output format or account.";
            } else if (httpStatus != null && httpStatus.intValue() == 404) {
                hint = "The requested stream resource was not found. Ask the provider to check this channel.";
            } else if (httpStatus != null && httpStatus.intValue() == 406) {
                hint = "The provider refused this stream (HTTP 406). Typical causes are a connection limit on the account, a channel that is offline or not included, or a temporary panel reject.";
            } else if (httpStatus != null && new IntRange(500, 599).contains(httpStatus.intValue())) {
                hint = "The server reported a failure. Try again later or contact the provider.";
            } else if (httpStatus == null) {
                hint = "No HTTP status was available. The error code may help identify a network, stream or decoder problem.";
            } else {
                hint = "An HTTP response interrupted playback. Its cause is not confirmed.";
            }

            int errCode = error.errorCode;
            String errCodeName;
            // Maps the error code to its Media3 constant name. Example: 3003 gives
            // ERROR_CODE_PARSING_CONTAINER_UNSUPPORTED; an unlisted 1000000 or higher gives
            // "custom error code", and any other unlisted code, such as 9999, gives "invalid error
            // code".
            switch (errCode) {
                case -100:
                    errCodeName = "ERROR_CODE_DISCONNECTED";
                    break;
                case -6:
                    errCodeName = "ERROR_CODE_NOT_SUPPORTED";
                    break;
                case -4:
                    errCodeName = "ERROR_CODE_PERMISSION_DENIED";
                    break;
                case -3:
                    errCodeName = "ERROR_CODE_BAD_VALUE";
                    break;
                case -2:
                    errCodeName = "ERROR_CODE_INVALID_STATE";
                    break;
                case 7000:
                    errCodeName = "ERROR_CODE_VIDEO_FRAME_PROCESSOR_INIT_FAILED";
                    break;
                case 7001:
                    errCodeName = "ERROR_CODE_VIDEO_FRAME_PROCESSING_FAILED";
                    break;
                case -110:
                    errCodeName = "ERROR_CODE_CONTENT_ALREADY_PLAYING";
                    break;
                case -109:
                    errCodeName = "ERROR_CODE_END_OF_PLAYLIST";
                    break;
                case -108:
                    errCodeName = "ERROR_CODE_SETUP_REQUIRED";
                    break;
                case -107:
                    errCodeName = "ERROR_CODE_SKIP_LIMIT_REACHED";
                    break;
                case -106:
                    errCodeName = "ERROR_CODE_NOT_AVAILABLE_IN_REGION";
                    break;
                case -105:
                    errCodeName = "ERROR_CODE_PARENTAL_CONTROL_RESTRICTED";
                    break;
                case -104:
                    errCodeName = "ERROR_CODE_CONCURRENT_STREAM_LIMIT";
                    break;
                case -103:
                    errCodeName = "ERROR_CODE_PREMIUM_ACCOUNT_REQUIRED";
                    break;
                case -102:
                    errCodeName = "ERROR_CODE_AUTHENTICATION_EXPIRED";
                    break;
                case 1000:
                    errCodeName = "ERROR_CODE_UNSPECIFIED";
                    break;
                case 1001:
                    errCodeName = "ERROR_CODE_REMOTE_ERROR";
                    break;
                case 1002:
                    errCodeName = "ERROR_CODE_BEHIND_LIVE_WINDOW";
                    break;
                case 1003:
                    errCodeName = "ERROR_CODE_TIMEOUT";
                    break;
                case 1004:
                    errCodeName = "ERROR_CODE_FAILED_RUNTIME_CHECK";
                    break;
                case 2000:
                    errCodeName = "ERROR_CODE_IO_UNSPECIFIED";
                    break;
                case 2001:
                    errCodeName = "ERROR_CODE_IO_NETWORK_CONNECTION_FAILED";
                    break;
                case 2002:
                    errCodeName = "ERROR_CODE_IO_NETWORK_CONNECTION_TIMEOUT";
                    break;
                case 2003:
                    errCodeName = "ERROR_CODE_IO_INVALID_HTTP_CONTENT_TYPE";
                    break;
                case 2004:
                    errCodeName = "ERROR_CODE_IO_BAD_HTTP_STATUS";
                    break;
                case 2005:
                    errCodeName = "ERROR_CODE_IO_FILE_NOT_FOUND";
                    break;
                case 2006:
                    errCodeName = "ERROR_CODE_IO_NO_PERMISSION";
                    break;
                case 2007:
                    errCodeName = "ERROR_CODE_IO_CLEARTEXT_NOT_PERMITTED";
                    break;
                case 2008:
                    errCodeName = "ERROR_CODE_IO_READ_POSITION_OUT_OF_RANGE";
                    break;
                case 3001:
                    errCodeName = "ERROR_CODE_PARSING_CONTAINER_MALFORMED";
                    break;
                case 3002:
                    errCodeName = "ERROR_CODE_PARSING_MANIFEST_MALFORMED";
                    break;
                case 3003:
                    errCodeName = "ERROR_CODE_PARSING_CONTAINER_UNSUPPORTED";
                    break;
                case 3004:
                    errCodeName = "ERROR_CODE_PARSING_MANIFEST_UNSUPPORTED";
                    break;
                case 4001:
                    errCodeName = "ERROR_CODE_DECODER_INIT_FAILED";
                    break;
                case 4002:
                    errCodeName = "ERROR_CODE_DECODER_QUERY_FAILED";
                    break;
                case 4003:
                    errCodeName = "ERROR_CODE_DECODING_FAILED";
                    break;
                case 4004:
                    errCodeName = "ERROR_CODE_DECODING_FORMAT_EXCEEDS_CAPABILITIES";
                    break;
                case 4005:
                    errCodeName = "ERROR_CODE_DECODING_FORMAT_UNSUPPORTED";
                    break;
                case 4006:
                    errCodeName = "ERROR_CODE_DECODING_RESOURCES_RECLAIMED";
                    break;
                case 5001:
                    errCodeName = "ERROR_CODE_AUDIO_TRACK_INIT_FAILED";
                    break;
                case 5002:
                    errCodeName = "ERROR_CODE_AUDIO_TRACK_WRITE_FAILED";
                    break;
                case 5003:
                    errCodeName = "ERROR_CODE_AUDIO_TRACK_OFFLOAD_WRITE_FAILED";
                    break;
                case 5004:
                    errCodeName = "ERROR_CODE_AUDIO_TRACK_OFFLOAD_INIT_FAILED";
                    break;
                case 6000:
                    errCodeName = "ERROR_CODE_DRM_UNSPECIFIED";
                    break;
                case 6001:
                    errCodeName = "ERROR_CODE_DRM_SCHEME_UNSUPPORTED";
                    break;
                case 6002:
                    errCodeName = "ERROR_CODE_DRM_PROVISIONING_FAILED";
                    break;
                case 6003:
                    errCodeName = "ERROR_CODE_DRM_CONTENT_ERROR";
                    break;
                case 6004:
                    errCodeName = "ERROR_CODE_DRM_LICENSE_ACQUISITION_FAILED";
                    break;
                case 6005:
                    errCodeName = "ERROR_CODE_DRM_DISALLOWED_OPERATION";
                    break;
                case 6006:
                    errCodeName = "ERROR_CODE_DRM_SYSTEM_ERROR";
                    break;
                case 6007:
                    errCodeName = "ERROR_CODE_DRM_DEVICE_REVOKED";
                    break;
                case 6008:
                    errCodeName = "ERROR_CODE_DRM_LICENSE_EXPIRED";
                    break;
                default:
                    errCodeName = errCode >= 1000000 ? "custom error code" : "invalid error code";
                    break;
            }
            String httpStatusText = httpStatus != null ? httpStatus.toString() : "Unavailable";
            // Report block: code name with its number, HTTP status or "Unavailable", source,
            // stream type and load phase, then the hint after a blank line.
            String errorMsg = "Playback error: " + errCodeName + " (" + errCode + ")\nHTTP status: " + httpStatusText
                    + "\nSource: " + safeBackend + "\nStream: " + safeStreamType + "\nLoad phase: " + safePhase
                    + "\n\n" + hint;

            ResponseErrorCache detailSession = activity.playbackSession;
            String requestSlice;
            // Request details recorded for this error are used; without them, a three-line
            // placeholder keeps the report's layout.
            synchronized (detailSession.lock) {
                LoadFailure failure = detailSession.findErrorFor(error);
                requestSlice = failure != null ? failure.details : null;
                if (requestSlice == null) {
                    requestSlice = "Response content type: Unavailable\nReceived bytes: Unavailable\nRequest position: Unavailable";
                }
            }
            Tracks tracks = activity.trackSelection;
            // The assembled report is stored in currentChannelId: provider prefix, error block,
            // request details, an audio summary built from the last recorded audio tracks, MP2
            // software decoder availability with the FFmpeg version, the text in currentGroupId
            // and the Android API level.
            activity.currentChannelId = providerHint + errorMsg + "\n" + requestSlice
                    + "\n\nLast observed audio for this playback:\n"
                    + AudioTrackReports.summarize(AudioTrackReports.buildReport(tracks)) + "\n"
                    + ResultFormatter.concat("MP2 software decoder: ",
                    FfmpegLibrary.isAvailable() && FfmpegLibrary.supportsFormat("audio/mpeg-L2")
                    ? ResultFormatter.concat("Available (FFmpeg ", FfmpegLibrary.getVersion(), ")") : "Unavailable")
                    + "\n" + activity.currentGroupId
                    + "\nApp: STREAMVIEW \u00b7 Android API: " + Build.VERSION.SDK_INT;

            // Example: 404 or 403 sets autoRefreshing; 408, 429 and any status outside 400–499
            // leave it unchanged.
            Integer clientStatus = PlaylistUtilsKt.findHttpStatus(error);
            // A status passing the IntRange(400, 499) test, other than 408 and 429, sets
            // autoRefreshing.
            if (clientStatus != null && new IntRange(400, 499).contains(clientStatus.intValue())
                    && clientStatus.intValue() != 408 && clientStatus.intValue() != 429) {
                activity.autoRefreshing = true;
            }
            // Toasts and reconnects run only while isEpgAvailable, the activity is not finishing
            // and nothing is loading.
            if (activity.isEpgAvailable && !activity.isFinishing() && !activity.isLoading) {
                if ("live".equals(activity.contentType) && activity.currentChannel != null) {
                    int uiErrorCode = error.errorCode;
                    Integer uiStatus = PlaylistUtilsKt.findHttpStatus(error);
                    // Same transient test as before, here using findHttpStatus for the status.
                    boolean transientError = uiStatus != null
                            ? uiStatus.intValue() == 408 || uiStatus.intValue() == 429
                            || new IntRange(500, 599).contains(uiStatus.intValue())
                            : uiErrorCode == 2000 || uiErrorCode == 2001 || uiErrorCode == 2002
                            || uiErrorCode == 2003 || uiErrorCode == 1002 || uiErrorCode == 1003;
                    if (transientError) {
                        // With the network down, the network-lost UI is shown instead of the
                        // reconnect toast, and no retry is scheduled.
                        if (activity.isNetworkDown()) {
                            MainActivity.showNetworkLost(activity);
                            return;
                        }
                        activity.showToast(LocalizedStrings.translate(activity, "Reconnecting\u2026"), 4500L);
                        activity.retryPaused = false;
                        // A reconnect is scheduled with reconnectDelay() only when no retry task
                        // is pending, so repeated errors do not stack retries.
                        if (activity.retryTask == null) {
                            activity.scheduleRetry(activity.reconnectDelay(), true);
                        }
                        activity.updateStatus();
                        return;
                    }
                }
                // A permanent failure gets a 4500 ms toast whose wording depends on whether the
                // content is live.
                activity.showToast(LocalizedStrings.translate(activity,
                        "live".equals(activity.contentType) ? "Playback failed. Choose another channel."
                        : "Playback failed. Try again later."), 4500L);
            }
        }
    }

    /**
     * On each tracks change, stores the current audio groups, caches the selected subtitle and
     * audio tracks of a non-live item under a key derived from its URL, then runs subtitle
     * auto-selection. Any throwable, including the checked one MessageDigest.getInstance declares,
     * is rethrown unchanged through sneakyThrow.
     */
    @Override
    public final void onEvents(Player player, Player.Events events) {
        try {
            // Only act when the track list changed.
            if (events.contains(Player.EVENT_TRACKS_CHANGED)) {
                MainActivity activity = this.activity;
                ChannelEntry channel = activity.currentChannel;
                // Tracks are only recorded when the player's current item carries the active
                // session id, so a previous item's tracks are not stored.
                if (channel != null && activity.currentSessionId != null) {
                    MediaItem item = player.getCurrentMediaItem();
                    if (Objects.equals(item != null ? item.mediaId : null, activity.currentSessionId)) {
                        Iterable<?> groups = (Iterable<?>) player.getCurrentTracks().getGroups();
                        ArrayList<Tracks.Group> audioGroups = new ArrayList<>();
                        for (Object group : groups) {
                            // Type 1 is C.TRACK_TYPE_AUDIO; when no audio group exists,
                            // trackSelection keeps its previous value.
                            if (((Tracks.Group) group).getType() == 1) {
                                audioGroups.add((Tracks.Group) group);
                            }
                        }
                        if (!audioGroups.isEmpty()) {
                            activity.trackSelection = new Tracks(audioGroups);
                        }
                    }
                }
                ChannelEntry playingItem = activity.currentChannel;
                if (playingItem != null && !"live".equals(activity.contentType) && activity.currentSessionId != null) {
                    MediaItem item = player.getCurrentMediaItem();
                    if (Objects.equals(item != null ? item.mediaId : null, activity.currentSessionId)) {
                        // Labels of the subtitle configurations cached for this channel path; a
                        // missing entry counts as an empty list.
                        List<MediaItem.SubtitleConfiguration> configs = (List<MediaItem.SubtitleConfiguration>) activity.groupCache.get(activity.buildChannelPath(playingItem));
                        Iterable<MediaItem.SubtitleConfiguration> knownConfigs = configs == null ? Collections.<MediaItem.SubtitleConfiguration>emptyList() : configs;
                        ArrayList<String> knownLabels = new ArrayList<>();
                        for (MediaItem.SubtitleConfiguration config : knownConfigs) {
                            String label = config.label;
                            if (label != null) {
                                knownLabels.add(label);
                            }
                        }
                        Set<?> liveNames = CollectionsKt.toSet(knownLabels);
                        Iterable<?> groups = (Iterable<?>) player.getCurrentTracks().getGroups();
                        ArrayList<Tracks.Group> mediaGroups = new ArrayList<>();
                        for (Object group : groups) {
                            int type = ((Tracks.Group) group).getType();
                            // Only text (type 3) and audio (type 1) groups are kept.
                            if (type != 3 && type != 1) {
                                continue;
                            }
                            mediaGroups.add((Tracks.Group) group);
                        }
                        // Builds one pair per group of its type and the formats of its selected
                        // tracks only; unselected tracks are not stored.
                        ArrayList<Pair> byGroup = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(mediaGroups, 10));
                        for (Tracks.Group trackGroup : mediaGroups) {
                            Integer type = trackGroup.getType();
                            IntProgression indices = RangesKt.until(0, trackGroup.length);
                            ArrayList<Integer> selected = new ArrayList<>();
                            Iterator<?> iterator = indices.iterator();
                            while (iterator.hasNext()) {
                                int index = ((Number) iterator.next()).intValue();
                                if (trackGroup.isTrackSelected(index)) {
                                    selected.add(index);
                                }
                            }
                            ArrayList<Format> formats = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(selected, 10));
                            for (Integer index : selected) {
                                formats.add(trackGroup.getTrackFormat(index.intValue()));
                            }
                            byGroup.add(new Pair(type, formats));
                        }
                        ArrayList<ProbedTrack> textTracks = new ArrayList<>();
                        ArrayList<ProbedTrack> audioTracks = new ArrayList<>();
                        for (Pair pair : byGroup) {
                            int type = ((Number) pair.getFirst()).intValue();
                            for (Format format : (List<Format>) pair.getSecond()) {
                                // Numbering is 1-based per kind and runs across groups: two audio
                                // groups with one selected track each give labels numbered 1 and
                                // 2.
                                if (type == 3) {
                                    textTracks.add(MainActivity.buildTrackLabel(type, textTracks.size() + 1, format));
                                }
                                if (type == 1) {
                                    audioTracks.add(MainActivity.buildTrackLabel(type, audioTracks.size() + 1, format));
                                }
                            }
                        }
                        ArrayList<ProbedTrack> subsTracks = new ArrayList<>();
                        // Text tracks whose name equals a known subtitle label are dropped, so
                        // only the remaining ones are stored.
                        for (ProbedTrack track : textTracks) {
                            if (!liveNames.contains(track.name)) {
                                subsTracks.add(track);
                            }
                        }
                        // Nothing is written when both lists are empty.
                        if (!subsTracks.isEmpty() || !audioTracks.isEmpty()) {
                            ProbeCache cache = (ProbeCache) activity.probeCache.getValue();
                            String url = playingItem.url;
                            if (!subsTracks.isEmpty() || !audioTracks.isEmpty()) {
                                SharedPreferences prefs = cache.prefs;
                                SharedPreferences.Editor editor = prefs.edit();
                                // Keep the cache bounded.
                                if (prefs.getAll().size() > 1200) {
                                    // Once the preferences hold more than 1200 entries, all of
                                    // them are cleared before the new entry is written.
                                    editor.clear();
                                }
                                MessageDigest digest = MessageDigest.getInstance("SHA-256");
                                byte[] bytes = url.getBytes(Charsets.UTF_8);
                                byte[] hash = digest.digest(bytes);
                                // The key is "t_" plus the first 32 characters of the SHA-256
                                // digest joined through ValueMapper(22), so the same URL always
                                // maps to the same key.
                                String key = "t_".concat(StringsKt.take(ArraysKt.joinToString(hash, "", "", "", -1, "...", (kotlin.jvm.functions.Function1) new ValueMapper(22)), 32));
                                // Stored value: a JSON object with "s" for the subtitle tracks and
                                // "a" for the audio tracks, each as an array of toJson() results.
                                JSONObject object = new JSONObject();
                                ArrayList<Object> subsJson = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(subsTracks, 10));
                                for (ProbedTrack track : subsTracks) {
                                    subsJson.add(track.toJson());
                                }
                                JSONObject withSubs = object.put("s", new JSONArray(subsJson));
                                ArrayList<Object> audioJson = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(audioTracks, 10));
                                for (ProbedTrack track : audioTracks) {
                                    audioJson.add(track.toJson());
                                }
                                JSONObject withAudio = withSubs.put("a", new JSONArray(audioJson));
                                // apply() commits the edit to memory at once and writes to disk
                                // asynchronously.
                                editor.putString(key, withAudio.toString()).apply();
                            }
                        }
                    }
                }
                // Runs on every tracks-changed event, including live items and items whose session
                // id does not match.
                activity.autoSelectSubtitles();
            }
        } catch (Throwable thrown) {
            // sneakyThrow always throws; the throw keyword only lets the compiler see that this
            // path ends.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions without declaring them.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the original throwable is thrown unchanged; at
        // the call site T is inferred as RuntimeException, so no throws clause is needed.
        throw (T) thrown;
    }
}
