/*
 * Self-rescheduling Runnable that runs one of four periodic jobs on the activity's main handler,
 * chosen by action code. Code 0 reloads live channel lists every five minutes, code 1 refreshes
 * the current channel's guide every minute, code 2 is a 250 ms playback watchdog, and any other
 * code refreshes the snack text on a variable delay. Codes 0 to 2 repost themselves only while
 * isEpgAvailable is true and isLoading is false; at the first tick where either fails, the loop
 * ends until the runnable is posted anew. The default job reposts itself on every run.
 */
package app.lordalix.ui;

import android.os.Handler;
import android.os.SystemClock;

import androidx.media3.common.PlaybackException;
import androidx.media3.exoplayer.ExoPlayer;

import app.lordalix.MainActivity;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class ActivityTicker implements Runnable {
    public final int action;
    public final MainActivity activity;

    public ActivityTicker(MainActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.action) {
            case 0: {
                MainActivity mainActivity = this.activity;
                if (mainActivity.isEpgAvailable && !mainActivity.isLoading) {
                    CacheKey source = mainActivity.currentSource;
                    // A reload starts only when all of these hold: a source is set, no earlier
                    // reload is pending, the content type is live, auto-switch is off, the
                    // activity is not busy and no request is pending. Failing any of them only
                    // skips this round.
                    if (source != null && !mainActivity.hasPendingPlayback && Intrinsics.areEqual(mainActivity.contentType, "live")
                            && !mainActivity.autoSwitch && !mainActivity.isBusy() && mainActivity.pendingRequest == null) {
                        String sourceType = source.type;
                        if (Intrinsics.areEqual(sourceType, "xtream") || Intrinsics.areEqual(sourceType, "m3u")) {
                            // hasPendingPlayback is raised before the load is queued, so later
                            // ticks see a load in flight and skip.
                            mainActivity.hasPendingPlayback = true;
                            String savedCategory = mainActivity.contentType;
                            if (Intrinsics.areEqual(sourceType, "m3u") && !Intrinsics.areEqual(savedCategory, "live")) {
                                mainActivity.hasPendingPlayback = false;
                            } else {
                                int currentSize = mainActivity.currentSize;
                                int resetCount = mainActivity.resetCount;
                                long now = mainActivity.clock.now();
                                // The size, reset count and clock time are read here on the
                                // handler thread and passed to LoadChannelsTask as values. The
                                // task then runs on ioExecutor.
                                mainActivity.ioExecutor.execute(new LoadChannelsTask(mainActivity, source, savedCategory, currentSize, resetCount, now));
                            }
                        }
                    }
                    // 300000 ms is five minutes. This repost happens whether or not a reload was
                    // started.
                    mainActivity.mainHandler.postDelayed(this, 300000L);
                }
                return;
            }
            case 1: {
                MainActivity mainActivity2 = this.activity;
                if (mainActivity2.isEpgAvailable && !mainActivity2.isLoading) {
                    if (!mainActivity2.isBusy()) {
                        ChannelEntry channel = mainActivity2.currentChannel;
                        if (channel != null) {
                            mainActivity2.refreshEpg(channel);
                        }
                    }
                    // Reposts every 60000 ms (one minute), including when the activity was busy
                    // and the refresh was skipped.
                    mainActivity2.mainHandler.postDelayed(this, 60000L);
                }
                return;
            }
            case 2: {
                // Live playback watchdog: reports a stall when the position stops advancing
                MainActivity mainActivity3 = this.activity;
                if (mainActivity3.isEpgAvailable && !mainActivity3.isLoading) {
                    // elapsedRealtime is monotonic, so stall intervals are unaffected by
                    // wall-clock changes.
                    long now = SystemClock.elapsedRealtime();
                    if (mainActivity3.isReady() && !mainActivity3.isInBackground) {
                        ExoPlayer player = mainActivity3.player;
                        if (player == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("player");
                            throw null;
                        }
                        // Suppression reason 0 is Player.PLAYBACK_SUPPRESSION_REASON_NONE. Any
                        // active suppression is handled like a player that is not ready.
                        if (player.getPlaybackSuppressionReason() == 0) {
                            ExoPlayer player2 = mainActivity3.player;
                            if (player2 == null) {
                                Intrinsics.throwUninitializedPropertyAccessException("player");
                                throw null;
                            }
                            long position = player2.getCurrentPosition();
                            ExoPlayer player3 = mainActivity3.player;
                            if (player3 == null) {
                                Intrinsics.throwUninitializedPropertyAccessException("player");
                                throw null;
                            }
                            boolean isPlaying = player3.isPlaying();
                            // When channelLoader.tryAcquire returns true, delayStep and lastErrorTime
                            // are reset to zero.
                            if (mainActivity3.channelLoader.tryAcquire(now, position, isPlaying)) {
                                mainActivity3.delayStep = 0;
                                mainActivity3.lastErrorTime = 0L;
                            }
                            ExoPlayer player4 = mainActivity3.player;
                            if (player4 == null) {
                                Intrinsics.throwUninitializedPropertyAccessException("player");
                                throw null;
                            }
                            // A stall candidate is either a paused player or a position unchanged
                            // since the previous 250 ms tick. It is reported only when no retry is
                            // scheduled and the player holds no error of its own. In addition,
                            // either playback must have ended (state 4, Player.STATE_ENDED) or
                            // 20000 ms must have passed since progress was last seen; for example,
                            // last progress at 100000 ms and now at 120000 ms is reported.
                            if (!player4.isPlaying() || position == mainActivity3.lastCheckTime) {
                                if (mainActivity3.retryTask == null) {
                                    ExoPlayer player5 = mainActivity3.player;
                                    if (player5 == null) {
                                        Intrinsics.throwUninitializedPropertyAccessException("player");
                                        throw null;
                                    }
                                    if (player5.getPlayerError() == null) {
                                        ExoPlayer player6 = mainActivity3.player;
                                        if (player6 == null) {
                                            Intrinsics.throwUninitializedPropertyAccessException("player");
                                            throw null;
                                        }
                                        if (player6.getPlaybackState() == 4 || now - mainActivity3.lastPlaybackTime >= 20000L) {
                                            // Moving lastPlaybackTime to now restarts the 20 s
                                            // window. A continuing stall outside the ended state
                                            // is therefore reported again only after another 20 s.
                                            mainActivity3.lastPlaybackTime = now;
                                            // Error code 2000 is
                                            // PlaybackException.ERROR_CODE_IO_UNSPECIFIED. When
                                            // handlePlaybackError returns false, onPlaybackStalled
                                            // runs instead.
                                            if (!mainActivity3.handlePlaybackError(new PlaybackException("Live connection ended or stalled", null, 2000), true)) {
                                                MainActivity.onPlaybackStalled(mainActivity3);
                                            }
                                        }
                                    }
                                }
                            } else {
                                mainActivity3.lastPlaybackTime = now;
                            }
                            mainActivity3.lastCheckTime = position;
                        } else {
                            mainActivity3.lastPlaybackTime = now;
                            // -1 cannot equal a non-negative position, so the first tick after
                            // playback resumes is not taken as unchanged. The stall window also
                            // restarts from now, and channelLoader is told the player is not
                            // playing.
                            mainActivity3.lastCheckTime = -1L;
                            mainActivity3.channelLoader.tryAcquire(now, 0L, false);
                        }
                    } else {
                        // Same reset as the suppressed case, applied when the player is not ready
                        // or the activity is in the background.
                        mainActivity3.lastPlaybackTime = now;
                        mainActivity3.lastCheckTime = -1L;
                        mainActivity3.channelLoader.tryAcquire(now, 0L, false);
                    }
                    mainActivity3.mainHandler.postDelayed(this, 250L);
                }
                return;
            }
            default: {
                MainActivity.updateSnackString$default(this.activity, false, 6);
                MainActivity mainActivity4 = this.activity;
                Handler handler = mainActivity4.mainHandler;
                long delay;
                // Delay is 1 s with no source. It is 60 s when StringsKt.isBlank is false for snackText
                // and pendingTime was set under 45 s ago, e.g. 10 s ago. Otherwise it is 5 s.
                if (mainActivity4.currentSource == null) {
                    delay = 1000L;
                } else if (!StringsKt.isBlank(mainActivity4.snackText)) {
                    RequestCancelHandle guestCount = (RequestCancelHandle) mainActivity4.guestCountLazy.getValue();
                    long currentTime = SystemClock.elapsedRealtime();
                    if (guestCount.pendingTime > 0L && currentTime - guestCount.pendingTime < 45000L) {
                        delay = 60000L;
                    } else {
                        delay = 5000L;
                    }
                } else {
                    delay = 5000L;
                }
                handler.postDelayed(this, delay);
                return;
            }
        }
    }
}
