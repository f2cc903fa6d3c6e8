/*
 * Applies a subtitle setting chosen in a settings row, then calls onDone. Mode 0 takes a language
 * code, saves it with subtitles on by default, and drops the player's text-track overrides. Any
 * other mode takes a delay string in milliseconds and saves it clamped. It then copies the delay
 * into the activity's scope and, when currentChannel2 is set and the item is seekable, reseeks to
 * the current position.
 */
package app.lordalix.ui;

import androidx.media3.common.Player;
import androidx.media3.common.TrackSelectionParameters;
import androidx.media3.exoplayer.ExoPlayer;

import app.lordalix.MainActivity;

import java.util.Set;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.RangesKt;

public final class SubtitleDelayUpdater implements Function1 {
    public final int mode;

    public final PlaybackSettings subtitles;

    public final MainActivity activity;

    public final SettingsRowAction onDone;

    public SubtitleDelayUpdater(int mode, SettingsRowAction onDone, PlaybackSettings subtitles, MainActivity activity) {
        this.mode = mode;
        this.subtitles = subtitles;
        this.activity = activity;
        this.onDone = onDone;
    }

    @Override
    public final Object invoke(Object it) {
        switch (this.mode) {
            case 0: {
                Set localUrls = MainActivity.contentTypes;
                Intrinsics.checkNotNullParameter((String) it, "it");
                String code = (String) it;
                this.subtitles.setVodSubtitle(code);
                this.subtitles.setSubsDefaultOn(true);
                ExoPlayer player = this.activity.player;
                if (player == null) {
                    // player is a lateinit property; reaching here before it is assigned throws
                    // UninitializedPropertyAccessException.
                    Intrinsics.throwUninitializedPropertyAccessException("player");
                    throw null;
                }
                TrackSelectionParameters trackParameters = player.getTrackSelectionParameters();
                trackParameters.getClass();
                TrackSelectionParameters.Builder builder = trackParameters.buildUpon();
                // Track type 3 is C.TRACK_TYPE_TEXT, so only subtitle overrides are cleared and
                // audio or video choices stay.
                builder.clearOverridesOfType(3);
                player.setTrackSelectionParameters(builder.build());
                this.onDone.invoke();
                return Unit.INSTANCE;
            }
            default: {
                Set localUrls2 = MainActivity.contentTypes;
                Intrinsics.checkNotNullParameter((String) it, "it");
                String value = (String) it;
                // A non-integer string throws NumberFormatException here, before anything is saved
                // or onDone runs.
                int ms = Integer.parseInt(value);
                // The value goes through RangesKt.coerceIn with bounds -10000 and 10000 before it is
                // stored.
                this.subtitles.prefs.edit().putInt("subtitle_delay_ms", RangesKt.coerceIn(ms, -10000, 10000)).apply();
                // Input "25000" is stored as 10000; delayMs is whatever getSubtitleDelayMs
                // returns, multiplied by 1000.
                this.activity.activityScope.delayMs = this.subtitles.getSubtitleDelayMs() * 1000L;
                if (this.activity.currentChannel2 != null) {
                    Player playerControl = this.activity.player;
                    if (playerControl == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("player");
                        throw null;
                    }
                    if (playerControl.isCurrentMediaItemSeekable()) {
                        ExoPlayer player = this.activity.player;
                        if (player == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("player");
                            throw null;
                        }
                        // Seeking to the current position keeps playback at the same spot.
                        // Non-seekable items and a null currentChannel2 skip this step.
                        player.seekTo(player.getCurrentPosition());
                    }
                }
                this.onDone.invoke();
                return Unit.INSTANCE;
            }
        }
    }
}
