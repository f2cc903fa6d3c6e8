package app.lordalix.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.LocaleList;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Holds the playback preferences kept in the "playback_prefs" store. Getters return defaults for
 * keys that were never written.
 */
public final class PlaybackSettings {
    public static final List CHANNEL_COLORS;
    public static final List BACKGROUND_COLORS;
    public static final String[] AUDIO_MIME_TYPES = {"audio/eac3-joc", "audio/eac3", "audio/ac4", "audio/ac3", "audio/true-hd"};
    public final SharedPreferences prefs;
    public final LanguageHistory repository;
    public final boolean isTv;

    static {
        Integer grey = Integer.valueOf(Color.rgb(210, 210, 214));
        Integer yellow = Integer.valueOf(Color.rgb(255, 222, 89));
        Integer cyan = Integer.valueOf(Color.rgb(125, 226, 240));
        Integer green = Integer.valueOf(Color.rgb(124, 199, 127));
        Integer purple = Integer.valueOf(Color.rgb(180, 160, 240));
        // -1 is the ARGB int 0xFFFFFFFF, which is opaque white.
        CHANNEL_COLORS = Y0.j_2.Y(new X0.a_2[]{new X0.a_2("White", -1), new X0.a_2("Grey", grey), new X0.a_2("Yellow", yellow), new X0.a_2("Cyan", cyan), new X0.a_2("Green", green), new X0.a_2("Purple", purple)});
        // -16777216 is 0xFF000000, which is opaque black. The three entries have indices 0 to 2,
        // the same bounds getSubBackgroundColor passes.
        BACKGROUND_COLORS = Y0.j_2.Y(new X0.a_2[]{new X0.a_2("Black", -16777216), new X0.a_2("Dark grey", Integer.valueOf(Color.rgb(48, 48, 48))), new X0.a_2("Dark blue", Integer.valueOf(Color.rgb(13, 26, 48)))});
    }

    public PlaybackSettings(Context context) {
        k1.f_2.e(context, "context");
        this.prefs = context.getSharedPreferences("playback_prefs", 0);
        this.repository = new LanguageHistory(context, 3);
        this.isTv = MediaHelpers.isTelevision(context);
    }

    /**
     * Reads the system locales in their priority order. Languages that LanguageCodes cannot
     * normalize come back null and are dropped.
     */
    public static List getDeviceLanguages() {
        LocaleList locales = Resources.getSystem().getConfiguration().getLocales();
        n1.a_2 range = Y0.m_2.Z(0, locales.size());
        ArrayList arrayList = new ArrayList();
        Iterator it = range.iterator();
        while (((n1.b_2) it).k) {
            int index = ((n1.b_2) it).a();
            Object languageCodes = LanguageCodes.INSTANCE;
            String code = LanguageCodes.normalize(locales.get(index).getLanguage());
            if (code != null) {
                arrayList.add(code);
            }
        }
        return Y0.l_2.s0(arrayList);
    }

    /**
     * "device" follows the system languages. Any value other than "device" or "original" is used
     * as the preference itself.
     */
    public final List getPreferredAudioLanguages() {
        String vodAudio = getVodAudio();
        if (vodAudio.equals("device")) {
            return getDeviceLanguages();
        }
        if (vodAudio.equals("original")) {
            return Y0.u_2.i;
        }
        return Y0.m_2.M(getVodAudio());
    }

    public final int getNetworkBufferSeconds() {
        Integer seconds = this.prefs.getInt("network_buffer_seconds", 7);
        int value = seconds.intValue();
        // Only the offered buffer sizes are accepted; anything else falls back to the default.
        if (!Y0.n_2.e0(new Integer[]{0, 1, 3, 5, 7, 10, 15, 20, 30}).contains(value)) {
            seconds = null;
        }
        // Example: a stored 8 is not in the allowed set and yields 7, while a stored 0 is allowed
        // and returned as 0.
        if (seconds != null) {
            return seconds;
        }
        return 7;
    }

    public final boolean isSubBackgroundEnabled() {
        return this.prefs.getBoolean("sub_background", false);
    }

    public final int getSubBackgroundColor() {
        return Y0.m_2.m(this.prefs.getInt("sub_background_color", 0), 0, 2);
    }

    public final int getSubSize() {
        // TV screens get a larger default size. The stored value is returned as written, since
        // setSubSize applies the bounds 10 and 48 when saving.
        int defaultSize = this.isTv ? 20 : 16;
        return this.prefs.getInt("sub_size", defaultSize);
    }

    public final int getSubtitleDelayMs() {
        // The bounds are plus and minus 10 seconds, given in milliseconds.
        return Y0.m_2.m(this.prefs.getInt("subtitle_delay_ms", 0), -10000, 10000);
    }

    public final String getVodAudio() {
        String string = this.prefs.getString("vod_audio", "device");
        k1.f_2.b(string);
        return string;
    }

    public final String getVodSubtitle() {
        String string = this.prefs.getString("vod_subtitle", "device");
        k1.f_2.b(string);
        return string;
    }

    public final void setSubSize(int size) {
        this.prefs.edit().putInt("sub_size", Y0.m_2.m(size, 10, 48)).apply();
    }

    public final void setSubsDefaultOn(boolean enabled) {
        this.prefs.edit().putBoolean("subs_default_on", enabled).apply();
    }

    public final void setVodSubtitle(String str) {
        k1.f_2.e(str, "v");
        this.prefs.edit().putString("vod_subtitle", str).apply();
    }

    /**
     * "device" combines the system languages with the recent history. "original" uses only the
     * history.
     */
    public final List getPreferredSubtitleLanguages() {
        String vodSubtitle = getVodSubtitle();
        boolean isDevice = vodSubtitle.equals("device");
        LanguageHistory repository = this.repository;
        if (isDevice) {
            return Y0.l_2.s0(Y0.l_2.A0(getDeviceLanguages(), Y0.l_2.E0(repository.recentLanguages(), 3)));
        }
        if (vodSubtitle.equals("original")) {
            return Y0.l_2.E0(repository.recentLanguages(), 3);
        }
        return Y0.m_2.M(getVodSubtitle());
    }
}
