package app.lordalix.ui;

import app.lordalix.MainActivity;

import java.util.Set;

/**
 * Callback for a settings choice. Mode 0 takes a subtitle language code; any other mode takes a
 * delay in milliseconds as text.
 */
public final class SubtitleDelayUpdater implements j1.l_2 {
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
    public final Object a(Object it) {
        switch (this.mode) {
            case 0: {
                Set localUrls = MainActivity.contentTypes;
                k1.f_2.e((String) it, "it");
                String code = (String) it;
                // Also turns subtitles on by default, then rebuilds the player's track parameters
                // from the current ones via builder.a(3).
                this.subtitles.setVodSubtitle(code);
                this.subtitles.setSubsDefaultOn(true);
                B.N_2 player = this.activity.player;
                if (player == null) {
                    k1.f_2.g("player");
                    throw null;
                }
                T.k_2 trackParameters = player.J();
                trackParameters.getClass();
                T.j_2 builder = new T.j_2(trackParameters);
                builder.a(3);
                player.Z(new T.k_2(builder));
                this.onDone.invoke();
                return X0.g_2.a;
            }
            default: {
                Set localUrls2 = MainActivity.contentTypes;
                k1.f_2.e((String) it, "it");
                String value = (String) it;
                // Throws NumberFormatException for non-integer text, and onDone is then not
                // called.
                int ms = Integer.parseInt(value);
                // The value goes through Y0.m_2.m with bounds -10000 and 10000 before it is
                // stored.
                this.subtitles.prefs.edit().putInt("subtitle_delay_ms", Y0.m_2.m(ms, -10000, 10000)).apply();
                // Reads back the stored value, not the raw input, then multiplies by 1000: 250
                // becomes 250000.
                this.activity.activityScope.delayMs = this.subtitles.getSubtitleDelayMs() * 1000L;
                if (this.activity.currentChannel2 != null) {
                    e0.d_2 playerControl = this.activity.player;
                    if (playerControl == null) {
                        k1.f_2.g("player");
                        throw null;
                    }
                    // player.m(5, ...) runs only with a current channel and when player.h() holds.
                    if (playerControl.h()) {
                        B.N_2 player = this.activity.player;
                        if (player == null) {
                            k1.f_2.g("player");
                            throw null;
                        }
                        player.m(5, player.y());
                    }
                }
                this.onDone.invoke();
                return X0.g_2.a;
            }
        }
    }
}
