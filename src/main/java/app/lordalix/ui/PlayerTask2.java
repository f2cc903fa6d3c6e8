/*
 * Runnable that performs one main-thread chore on a MainActivity, chosen by the action code fixed
 * at construction, by reading and writing the activity's playback, loading and dialog fields
 * directly. Several codes only dismiss the current dialog, and codes without a case fall to the
 * default, which refreshes playback state unless loading. Case 24 sets isInBackground and posts
 * another instance with code 26, which lands in the default branch. Case 25 clears that flag and,
 * on a real return, either resumes on-demand playback or, for a live stream, decides from the
 * player error whether to restart the stream.
 */
package app.lordalix.ui;

import android.os.SystemClock;
import android.view.View;

import androidx.media3.common.PlaybackException;
import androidx.media3.datasource.HttpDataSource;
import androidx.media3.exoplayer.ExoPlayer;

import app.lordalix.MainActivity;
import kotlin.collections.EmptyList;
import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.IntRange;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;

public final class PlayerTask2 implements Runnable {
    /**
     * Selects the branch in run, so one MainActivity can have several instances posted with
     * different codes.
     */
    public final int action;

    public final MainActivity activity;

    public PlayerTask2(MainActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void run() {
        switch (this.action) {
            case 0: {
                MainActivity activity = this.activity;
                // Hides the view held in categoryAdapter (8 is View.GONE) when present, then drops
                // the groupPane reference either way.
                View view = activity.categoryAdapter;
                if (view != null) {
                    view.setVisibility(8);
                }
                activity.groupPane = null;
                return;
            }
            case 1: {
                MainActivity activity = this.activity;
                Set<String> set = MainActivity.contentTypes;
                activity.dismissDialog();
                return;
            }
            case 2: {
                MainActivity activity = this.activity;
                // The reference is cleared before runDelayedTask, so delayedTask is already null
                // while that method runs.
                activity.delayedTask = null;
                activity.runDelayedTask();
                return;
            }
            case 3: {
                MainActivity activity = this.activity;
                // Auto-selects a channel only when not loading, a source is set and the source
                // type is exactly "live". Cases 4 and 8 repeat this test, and case 4 also requires
                // playbackEnabled.
                if (!activity.isLoading2 && activity.currentSource != null) {
                    if (Intrinsics.areEqual(activity.sourceType, "live")) {
                        activity.autoSelectChannel();
                        return;
                    }
                    return;
                }
                return;
            }
            case 4: {
                MainActivity activity = this.activity;
                if (!activity.isLoading2 && activity.playbackEnabled && activity.currentSource != null) {
                    if (Intrinsics.areEqual(activity.sourceType, "live")) {
                        activity.autoSelectChannel();
                        return;
                    }
                    return;
                }
                return;
            }
            case 5: {
                MainActivity activity = this.activity;
                if (activity.isLoading2 || activity.isLoading2) {
                    return;
                }
                // hadSyncedData must be computed before librarySnapshot is replaced below. It is
                // true when the snapshot held items or the current source has a non-empty id.
                boolean hadSyncedData = false;
                if (!activity.librarySnapshot.isEmpty()) {
                    hadSyncedData = true;
                } else if (activity.currentSource != null) {
                    String syncId = activity.currentSource.id;
                    if (syncId != null && syncId.length() > 0) {
                        hadSyncedData = true;
                    }
                }
                // The snapshot is emptied and the panel refreshed whatever follows, so the list
                // reflects the cleared data even when the source has no id.
                activity.librarySnapshot = EmptyList.INSTANCE;
                PlaylistPanel panel = activity.dataSource;
                if (panel != null) {
                    panel.refreshPlaylists();
                }
                if (activity.currentSource != null) {
                    String syncId = activity.currentSource.id;
                    if (syncId != null && syncId.length() > 0) {
                        // A source with a non-empty id is reset and the user is told the synced
                        // credentials are gone. This path returns before the second refresh below.
                        activity.resetState();
                        activity.showToast(LocalizedStrings.translate(activity, "Device unlinked. Synced playlist credentials removed."));
                        return;
                    }
                }
                // Otherwise a second refresh runs only when there was data before clearing, for
                // example a source with an empty id but a non-empty snapshot.
                if (hadSyncedData) {
                    PlaylistPanel refreshedPanel = activity.dataSource;
                    if (refreshedPanel != null) {
                        refreshedPanel.refreshPlaylists();
                        return;
                    }
                    return;
                }
                return;
            }
            case 6: {
                Set<String> set2 = MainActivity.contentTypes;
                // The banner is cleared only once the elapsed-realtime clock has reached
                // bannerUntil, and a run before then leaves the message in place. elapsedRealtime
                // is unaffected by wall-clock changes.
                if (SystemClock.elapsedRealtime() >= this.activity.bannerUntil) {
                    MainActivity activity = this.activity;
                    activity.bannerMessage = null;
                    activity.updatePlaybackState();
                    return;
                }
                return;
            }
            case 7: {
                MainActivity activity = this.activity;
                Set<String> set3 = MainActivity.contentTypes;
                activity.dismissDialog();
                return;
            }
            case 8: {
                MainActivity activity = this.activity;
                if (!activity.isLoading2 && activity.currentSource != null) {
                    if (Intrinsics.areEqual(activity.sourceType, "live")) {
                        activity.autoSelectChannel();
                        return;
                    }
                    return;
                }
                return;
            }
            case 9:
                this.activity.hasPendingPlayback = false;
                return;
            case 10: {
                MainActivity activity = this.activity;
                // Nothing happens unless playback is enabled and not loading. In that case, a
                // cancelled activity only gets isFirstLoad2 set, while otherwise retryPlayback is
                // called with true.
                if (activity.playbackEnabled && !activity.isLoading2) {
                    if (activity.isCancelled) {
                        activity.isFirstLoad2 = true;
                        return;
                    } else {
                        activity.retryPlayback(true, null);
                        return;
                    }
                } else {
                    return;
                }
            }
            case 11: {
                MainActivity activity = this.activity;
                Set<String> set4 = MainActivity.contentTypes;
                // Clears three stores in turn: the cache settings, the EPG cache and the playlist
                // cache.
                activity.getCacheSettings().clear();
                PlaylistUtilsKt.clearEpgCache(activity);
                PlaylistUtil.clearCache(activity);
                return;
            }
            case 12: {
                MainActivity activity = this.activity;
                if (!activity.isLoading2) {
                    // Keeps the screen awake while not loading. An unset lateinit video view
                    // throws rather than being skipped.
                    View videoView = activity.videoView;
                    if (videoView != null) {
                        videoView.setKeepScreenOn(true);
                        return;
                    } else {
                        Intrinsics.throwUninitializedPropertyAccessException("video");
                        throw null;
                    }
                } else {
                    return;
                }
            }
            case 13: {
                MainActivity activity = this.activity;
                Set<String> set5 = MainActivity.contentTypes;
                activity.dismissDialog();
                return;
            }
            case 14: {
                MainActivity activity = this.activity;
                if (!activity.isLoading2) {
                    PlaylistPanel panel = activity.dataSource;
                    if (panel != null) {
                        panel.refreshPlaylists();
                        return;
                    }
                    return;
                }
                return;
            }
            case 15: {
                MainActivity activity = this.activity;
                // Sleep timer expiry. Resetting sleepMinutes to 0 makes the options dialog show
                // the sleep entry as Off again, and pause rather than stop keeps the playback
                // position.
                activity.hideTask = null;
                activity.sleepMinutes = 0;
                ExoPlayer player = activity.player;
                if (player != null) {
                    player.pause();
                    this.activity.showToast(LocalizedStrings.translate(activity, "Sleep timer: playback paused."));
                    return;
                }
                Intrinsics.throwUninitializedPropertyAccessException("player");
                throw null;
            }
            case 16: {
                MainActivity activity = this.activity;
                Set<String> set6 = MainActivity.contentTypes;
                activity.dismissDialog();
                return;
            }
            case 17: {
                MainActivity activity = this.activity;
                Set<String> set7 = MainActivity.contentTypes;
                activity.applyPendingChannel();
                return;
            }
            case 18: {
                MainActivity activity = this.activity;
                Set<String> set8 = MainActivity.contentTypes;
                activity.submitChannelNumber();
                return;
            }
            case 19: {
                MainActivity activity = this.activity;
                // Only in player mode with currentMode "live" does focus return to the video while
                // a dialog is active, and the retry button is hidden. pendingTask is cleared on
                // every run, even outside live mode.
                if (activity.inPlayerMode && Intrinsics.areEqual(activity.currentMode, "live")) {
                    if (activity.hasActiveDialog()) {
                        View videoView = activity.videoView;
                        if (videoView != null) {
                            videoView.requestFocus();
                        } else {
                            Intrinsics.throwUninitializedPropertyAccessException("video");
                            throw null;
                        }
                    }
                    View retryButton = activity.retryButton;
                    if (retryButton != null) {
                        retryButton.setVisibility(8);
                    }
                }
                activity.pendingTask = null;
                return;
            }
            case 20: {
                MainActivity activity = this.activity;
                Set<String> set9 = MainActivity.contentTypes;
                activity.dismissDialog();
                return;
            }
            case 21: {
                MainActivity activity = this.activity;
                Set<String> set10 = MainActivity.contentTypes;
                activity.dismissDialog();
                return;
            }
            case 22: {
                MainActivity activity = this.activity;
                Set<String> set11 = MainActivity.contentTypes;
                activity.dismissDialog();
                return;
            }
            case 23: {
                MainActivity activity = this.activity;
                Set<String> set12 = MainActivity.contentTypes;
                activity.updateAspectRatio();
                return;
            }
            case 24: {
                MainActivity activity = this.activity;
                if (!activity.isLoading2 && activity.playbackEnabled) {
                    if (!activity.isInBackground) {
                        // lastPauseTime is stamped only on the first transition into the
                        // background, so repeated runs keep the earliest time.
                        activity.lastPauseTime = SystemClock.elapsedRealtime();
                    }
                    activity.isInBackground = true;
                    activity.updatePlaybackState();
                    // Schedules a follow-up after 20050 ms with code 26. No case matches 26, so
                    // the default branch runs and refreshes playback state if not loading at that
                    // moment.
                    activity.mainHandler.postDelayed(new PlayerTask2(activity, 26), 20050L);
                    return;
                }
                return;
            }
            case 25: {
                MainActivity activity = this.activity;
                // The old value is read before the flag is cleared, because both branches below
                // act only on a real return from the background state.
                boolean wasInBackground = activity.isInBackground;
                activity.isInBackground = false;
                if (wasInBackground && activity.pendingReconnect) {
                    activity.pendingReconnect = false;
                    // Resumes only non-live content that has a channel, is enabled and is not
                    // loading. A failure in prepare or play is swallowed, and the state is
                    // refreshed either way.
                    if (!Intrinsics.areEqual(activity.currentMode, "live") && activity.currentChannel2 != null && activity.playbackEnabled && !activity.isLoading2) {
                        try {
                            ExoPlayer player = activity.player;
                            if (player == null) {
                                Intrinsics.throwUninitializedPropertyAccessException("player");
                                throw null;
                            }
                            player.prepare();
                            ExoPlayer basePlayer = activity.player;
                            if (basePlayer == null) {
                                Intrinsics.throwUninitializedPropertyAccessException("player");
                                throw null;
                            }
                            basePlayer.play();
                        } catch (Throwable ignored) {
                        }
                    }
                    activity.updatePlaybackState();
                } else if (wasInBackground && activity.isLivePlaying()) {
                    // On the live return path, a held player error decides below whether a
                    // reconnect is worth trying. With no error, the restart checks run directly.
                    ExoPlayer player = activity.player;
                    if (player == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("player");
                        throw null;
                    }
                    PlaybackException error = player.getPlayerError();
                    if (error != null) {
                        // Walk the cause chain (at most 12 deep, no cycles) for an HTTP response code.
                        Set<Throwable> seen = Collections.newSetFromMap(new IdentityHashMap<>());
                        Integer statusCode = null;
                        Throwable cause = error;
                        for (int depth = 0; depth < 12 && cause != null && seen.add(cause); depth++) {
                            if (cause instanceof HttpDataSource.InvalidResponseCodeException) {
                                int code = ((HttpDataSource.InvalidResponseCodeException) cause).responseCode;
                                // Only values in 100..599 count as an HTTP status. Other values
                                // keep the walk going into deeper causes.
                                if (code >= 100 && code < 600) {
                                    statusCode = code;
                                    break;
                                }
                            }
                            cause = cause.getCause();
                        }
                        // Only timeouts, rate limits, server errors and network errors are worth a reconnect.
                        if (statusCode != null) {
                            int value = statusCode.intValue();
                            // For example, a 503 falls in 500..599 and continues to the restart
                            // logic, while a 404 returns here without touching the player or
                            // refreshing state.
                            if (value != 408 && value != 429 && !new IntRange(500, 599).contains(statusCode)) {
                                return;
                            }
                        } else {
                            // Without an HTTP status, the Media3 error code decides: the six
                            // listed codes continue, and any other code returns.
                            int errorCode = error.errorCode;
                            if (errorCode != 2000 && errorCode != 2001 && errorCode != 2002 && errorCode != 2003 && errorCode != 1002 && errorCode != 1003) {
                                return;
                            }
                        }
                    }
                    // When isRetryAllowed reports true, hasLibrary is cleared and only the state
                    // is refreshed, with no restart here.
                    if (activity.isRetryAllowed()) {
                        activity.hasLibrary = false;
                        activity.updatePlaybackState();
                    } else {
                        // A restart happens if hasLibrary was already set, the player is buffering
                        // (2), idle (1) or ended (4), or an error is held. Only a ready player (3)
                        // with no error and hasLibrary false is left alone.
                        boolean restart = activity.hasLibrary;
                        if (!restart) {
                            ExoPlayer current = activity.player;
                            if (current == null) {
                                Intrinsics.throwUninitializedPropertyAccessException("player");
                                throw null;
                            }
                            restart = current.getPlaybackState() == 2;
                        }
                        if (!restart) {
                            ExoPlayer current = activity.player;
                            if (current == null) {
                                Intrinsics.throwUninitializedPropertyAccessException("player");
                                throw null;
                            }
                            restart = current.getPlaybackState() == 1;
                        }
                        if (!restart) {
                            ExoPlayer current = activity.player;
                            if (current == null) {
                                Intrinsics.throwUninitializedPropertyAccessException("player");
                                throw null;
                            }
                            restart = current.getPlaybackState() == 4 || error != null;
                        }
                        if (restart) {
                            // Retry bookkeeping is reset and any queued retryTask is removed from
                            // the handler before restarting, so an earlier scheduled retry cannot
                            // fire over the fresh attempt. lastUpdateMillis is bumped by one.
                            activity.hasFailed = false;
                            activity.delayStep = 0;
                            activity.lastErrorTime = 0L;
                            PlaybackStarter retryTask = activity.retryTask;
                            if (retryTask != null) {
                                activity.mainHandler.removeCallbacks(retryTask);
                            }
                            activity.retryTask = null;
                            activity.lastUpdateMillis += 1L;
                            activity.hasLibrary = true;
                            try {
                                ExoPlayer seekPlayer = activity.player;
                                if (seekPlayer == null) {
                                    Intrinsics.throwUninitializedPropertyAccessException("player");
                                    throw null;
                                }
                                // seekToDefaultPosition comes before prepare and play, so the
                                // stream rejoins at its default position. Any exception from this
                                // sequence is ignored.
                                seekPlayer.seekToDefaultPosition();
                                ExoPlayer preparePlayer = activity.player;
                                if (preparePlayer == null) {
                                    Intrinsics.throwUninitializedPropertyAccessException("player");
                                    throw null;
                                }
                                preparePlayer.prepare();
                                ExoPlayer readyPlayer = activity.player;
                                if (readyPlayer == null) {
                                    Intrinsics.throwUninitializedPropertyAccessException("player");
                                    throw null;
                                }
                                readyPlayer.setPlayWhenReady(true);
                                ExoPlayer playPlayer = activity.player;
                                if (playPlayer == null) {
                                    Intrinsics.throwUninitializedPropertyAccessException("player");
                                    throw null;
                                }
                                playPlayer.play();
                            } catch (Throwable ignored) {
                            }
                            ExoPlayer statePlayer = activity.player;
                            if (statePlayer == null) {
                                Intrinsics.throwUninitializedPropertyAccessException("player");
                                throw null;
                            }
                            // If the player is not ready (3) right after these calls, the failure
                            // goes to handlePlaybackError with false. When there was no original
                            // error, a PlaybackException with code 2001 is created for it.
                            if (statePlayer.getPlaybackState() != 3) {
                                activity.handlePlaybackError(error == null ? new PlaybackException("Live connection restored", null, 2001) : error, false);
                            }
                        }
                        activity.updatePlaybackState();
                    }
                }
                return;
            }
            default: {
                // Also reached by code 26, posted from case 24: refreshes playback state unless
                // loading.
                MainActivity activity = this.activity;
                if (!activity.isLoading2) {
                    activity.updatePlaybackState();
                    return;
                }
                return;
            }
        }
    }
}
