/*
 * Deferred playback start for a MainActivity. When run, it continues only if its token is still
 * the activity's playbackToken, the source id, profile and channel still match the activity's
 * current ones, and the activity is ready. In the background it only sets hasLibrary and updates
 * state. Otherwise it resumes when asked and possible, or prepares and plays the entry.
 */
package app.lordalix.ui;

import app.lordalix.MainActivity;
import kotlin.jvm.internal.Intrinsics;

public final class PlaybackStarter implements Runnable {
    public final long token;
    public final MainActivity activity;
    public final String sourceId;
    public final CacheKey profile;
    public final ChannelEntry entry;
    public final boolean resume;

    public PlaybackStarter(long token, MainActivity activity, String sourceId, CacheKey profile, ChannelEntry entry, boolean resume) {
        this.token = token;
        this.activity = activity;
        this.sourceId = sourceId;
        this.profile = profile;
        this.entry = entry;
        this.resume = resume;
    }

    @Override
    public void run() {
        long currentToken = this.token;
        long pendingToken = activity.playbackToken;

        if (currentToken != pendingToken) {
            return;
        }

        // pendingPlaybackStart is cleared as soon as the token matches, before the other checks,
        // so it is null even when one of them returns early.
        activity.pendingPlaybackStart = null;

        if (!Intrinsics.areEqual(sourceId, activity.activeSourceId)) {
            return;
        }

        if (!Intrinsics.areEqual(this.profile, activity.currentSource)) {
            return;
        }
        if (!Intrinsics.areEqual(this.entry, activity.currentChannel2)) {
            return;
        }

        if (!activity.isReady()) {
            return;
        }

        if (activity.isInBackground) {
            activity.hasLibrary = true;
            activity.updatePlaybackState();
            return;
        }

        // tryResumePlayback is called only when resume is true; a false return falls through to a
        // fresh prepare of the entry.
        if (resume && activity.tryResumePlayback()) {
            activity.delayStep = 0;
            activity.hasLibrary = false;
        } else {
            activity.hasLibrary = true;

            activity.video.setKeepContentOnPlayerReset(true);
            activity.lastPlaybackTime = android.os.SystemClock.elapsedRealtime();
            activity.lastCheckTime = -1;
            activity.prepareMediaSource(this.entry);
            activity.player.prepare();
            activity.player.play();
            activity.updatePlaybackState();
        }
    }
}
