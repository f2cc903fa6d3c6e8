package app.lordalix.ui;

import android.widget.CompoundButton;

import app.lordalix.MainActivity;
import shared.HostRef;

/**
 * Applies a subtitle on/off switch: it reports the new state, then restyles the player's subtitle
 * view and the sheet's preview.
 */
public final class SubtitleToggleListener implements CompoundButton.OnCheckedChangeListener {
    public final j1.l_2 callback;
    public final SubtitleSheetDialog sheet;

    public SubtitleToggleListener(j1.l_2 callback, SubtitleSheetDialog sheet) {
        this.callback = callback;
        this.sheet = sheet;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean z) {
        k1.f_2.e(compoundButton, "<unused var>");
        SubtitleSheetDialog subtitleSheetDialog = this.sheet;
        j1.l_2 callback2 = this.callback;
        // The callback hears the new state before either restyle below runs.
        callback2.a(z);
        HostRef hostRef = subtitleSheetDialog.hostRef;
        MainActivity mainActivity = (MainActivity) hostRef.host;
        H0.F_2 video = mainActivity.video;
        // With no video view this throws instead of skipping the restyle.
        if (video == null) {
            k1.f_2.g("video");
            throw null;
        }
        ViewUtil.runWith(video.getSubtitleView(), new SubtitleStyleTask(mainActivity));
        subtitleSheetDialog.applyPreviewStyle();
    }
}
