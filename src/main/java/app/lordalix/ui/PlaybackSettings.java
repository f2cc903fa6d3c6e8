/*
 * Reads and writes playback preferences kept in the "playback_prefs" shared preferences, falling
 * back to defaults and clamping values into accepted ranges. Language lists are built from the
 * stored choice. "device" uses the system locales. "original" uses no languages for audio and the
 * repository's preferred languages for subtitles. Any other value is treated as a single language
 * code. Colour tables for subtitle text and background are shared statically.
 */
package app.lordalix.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.LocaleList;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kotlin.Pair;
import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.collections.EmptyList;
import kotlin.collections.IntIterator;
import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.IntProgression;
import kotlin.ranges.RangesKt;

public final class PlaybackSettings {
    public static final List CHANNEL_COLORS;
    public static final List BACKGROUND_COLORS;
    public static final String[] AUDIO_MIME_TYPES = {"audio/eac3-joc", "audio/eac3", "audio/ac4", "audio/ac3", "audio/true-hd"};
    public final SharedPreferences prefs;
    public final ChannelRepository repository;
    public final boolean isTv;

    static {
        Integer grey = Integer.valueOf(Color.rgb(210, 210, 214));
        Integer yellow = Integer.valueOf(Color.rgb(255, 222, 89));
        Integer cyan = Integer.valueOf(Color.rgb(125, 226, 240));
        Integer green = Integer.valueOf(Color.rgb(124, 199, 127));
        Integer purple = Integer.valueOf(Color.rgb(180, 160, 240));
        // Each entry pairs a display name with a colour int, built by Color.rgb or given directly.
        CHANNEL_COLORS = ArraysKt.asList(new Pair[]{new Pair("White", -1), new Pair("Grey", grey), new Pair("Yellow", yellow), new Pair("Cyan", cyan), new Pair("Green", green), new Pair("Purple", purple)});
        // Three entries, matching the 0 to 2 range that getSubBackgroundColor clamps the stored
        // index into.
        BACKGROUND_COLORS = ArraysKt.asList(new Pair[]{new Pair("Black", -16777216), new Pair("Dark grey", Integer.valueOf(Color.rgb(48, 48, 48))), new Pair("Dark blue", Integer.valueOf(Color.rgb(13, 26, 48)))});
    }

    public PlaybackSettings(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        this.prefs = context.getSharedPreferences("playback_prefs", 0);
        // Subtitle language priorities come from this repository.
        this.repository = new ChannelRepository(context, 3);
        // Televisions get a larger default subtitle size.
        this.isTv = MediaHelpers.isTelevision(context);
    }

    /**
     * Normalizes each system locale's language in locale order, drops any that normalizeLanguage
     * returns null for, and removes duplicates, keeping the first. Example: if en-US and en-GB
     * normalize to the same code, that code appears once.
     */
    public static List getDeviceLanguages() {
        LocaleList locales = Resources.getSystem().getConfiguration().getLocales();
        IntProgression range = RangesKt.until(0, locales.size());
        ArrayList arrayList = new ArrayList();
        Iterator it = range.iterator();
        while (((IntIterator) it).hasNext()) {
            int index = ((IntIterator) it).nextInt();
            String code = LanguageCodes.normalizeLanguage(locales.get(index).getLanguage());
            if (code != null) {
                arrayList.add(code);
            }
        }
        return CollectionsKt.distinct(arrayList);
    }

    public final List getPreferredAudioLanguages() {
        String vodAudio = getVodAudio();
        // "original" yields an empty list; any other stored value is returned as the only
        // preferred language.
        if (vodAudio.equals("device")) {
            return getDeviceLanguages();
        }
        if (vodAudio.equals("original")) {
            return EmptyList.INSTANCE;
        }
        return CollectionsKt.listOf(getVodAudio());
    }

    public final int getNetworkBufferSeconds() {
        Integer seconds = this.prefs.getInt("network_buffer_seconds", 7);
        int value = seconds.intValue();
        // Only the offered buffer sizes are accepted; anything else falls back to the default.
        if (!CollectionsKt.listOf(new Integer[]{0, 1, 3, 5, 7, 10, 15, 20, 30}).contains(value)) {
            seconds = null;
        }
        if (seconds != null) {
            return seconds;
        }
        return 7;
    }

    public final boolean isSubBackgroundEnabled() {
        return this.prefs.getBoolean("sub_background", false);
    }

    public final int getSubBackgroundColor() {
        // A stored index outside 0 to 2 is clamped, so 5 becomes 2 and -1 becomes 0.
        return RangesKt.coerceIn(this.prefs.getInt("sub_background_color", 0), 0, 2);
    }

    /** Whether a subtitle background is chosen (the "Off" row is not). */
    public final boolean hasSelection() {
        return isSubBackgroundEnabled();
    }

    /** Index of the chosen background in BACKGROUND_COLORS. */
    public final int selectedIndex() {
        return getSubBackgroundColor();
    }

    public final int getSubSize() {
        int defaultSize = this.isTv ? 20 : 16;
        // Read as stored without clamping; setSubSize clamps on write. The default is 20 on TV and
        // 16 otherwise.
        return this.prefs.getInt("sub_size", defaultSize);
    }

    public final int getSubtitleDelayMs() {
        // Clamped to ±10 seconds, so a stored 15000 reads as 10000.
        return RangesKt.coerceIn(this.prefs.getInt("subtitle_delay_ms", 0), -10000, 10000);
    }

    public final String getVodAudio() {
        String string = this.prefs.getString("vod_audio", "device");
        Intrinsics.checkNotNull(string);
        return string;
    }

    public final String getVodSubtitle() {
        String string = this.prefs.getString("vod_subtitle", "device");
        Intrinsics.checkNotNull(string);
        return string;
    }

    public final void setSubSize(int size) {
        // Example: 8 is stored as 10 and 60 is stored as 48.
        this.prefs.edit().putInt("sub_size", RangesKt.coerceIn(size, 10, 48)).apply();
    }

    public final void setSubsDefaultOn(boolean enabled) {
        this.prefs.edit().putBoolean("subs_default_on", enabled).apply();
    }

    public final void setVodSubtitle(String str) {
        Intrinsics.checkNotNullParameter(str, "v");
        this.prefs.edit().putString("vod_subtitle", str).apply();
    }

    public final List getPreferredSubtitleLanguages() {
        String vodSubtitle = getVodSubtitle();
        boolean isDevice = vodSubtitle.equals("device");
        ChannelRepository repository = this.repository;
        if (isDevice) {
            // Device languages come first, then the first three repository languages, with
            // duplicates removed and the first kept. Example: device [en, de] and repository [de,
            // fr, es, it] give [en, de, fr, es].
            return CollectionsKt.distinct(CollectionsKt.plus(getDeviceLanguages(), CollectionsKt.take(repository.getPreferredLanguages(), 3)));
        }
        if (vodSubtitle.equals("original")) {
            // "original" uses only the first three repository languages.
            return CollectionsKt.take(repository.getPreferredLanguages(), 3);
        }
        return CollectionsKt.listOf(getVodSubtitle());
    }

    /** The subtitle languages kept in the subtitle settings, in priority order. */
    public final List getPreferredLanguages() {
        return this.repository.getPreferredLanguages();
    }
}
