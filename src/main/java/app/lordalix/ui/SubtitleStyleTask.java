package app.lordalix.ui;

import androidx.media3.ui.SubtitleView;

import app.lordalix.MainActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Restyles the player's subtitle view from the current subtitle settings (size, bold,
 * background), read fresh on every call.
 */
public final class SubtitleStyleTask implements Function1<SubtitleView, Unit> {
    public final MainActivity activity;

    public SubtitleStyleTask(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public Unit invoke(SubtitleView subtitleView) {
        PlaylistUtilsKt.applySubtitleStyle(subtitleView, new PlaybackSettings(this.activity));
        return Unit.INSTANCE;
    }
}
