/*
 * When the subtitle switch changes, the new state is passed to a callback. The player's current
 * subtitle style is then applied to the video's subtitle view, and the sheet's preview style is
 * refreshed.
 */
package app.lordalix.ui;

import android.widget.CompoundButton;

import app.lordalix.MainActivity;
import androidx.media3.ui.PlayerView;

import app.subtitles.SubtitleSourceHelper;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public final class SubtitleToggleListener implements CompoundButton.OnCheckedChangeListener {
    public final Function1 callback;
    public final SubtitleSheetDialog sheet;

    public SubtitleToggleListener(Function1 callback, SubtitleSheetDialog sheet) {
        this.callback = callback;
        this.sheet = sheet;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean z) {
        Intrinsics.checkNotNullParameter(compoundButton, "<unused var>");
        SubtitleSheetDialog subtitleSheetDialog = this.sheet;
        Function1 callback2 = this.callback;
        // The callback runs first, so the restyling below reads the updated setting.
        callback2.invoke(z);
        SubtitleSourceHelper hostRef = subtitleSheetDialog.player;
        MainActivity mainActivity = (MainActivity) hostRef.primary;
        PlayerView video = mainActivity.video;
        // Throws if the activity's video view has not been assigned yet, before any style is
        // applied.
        if (video == null) {
            Intrinsics.throwUninitializedPropertyAccessException("video");
            throw null;
        }
        // The video's subtitle view is restyled first, then the sheet's own preview.
        ViewUtil.runWith(video.getSubtitleView(), new SubtitleStyleTask(mainActivity));
        subtitleSheetDialog.applyPreviewStyle();
    }
}
