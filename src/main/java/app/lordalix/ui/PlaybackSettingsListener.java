/*
 * A callback for two playback settings rows, picked by mode. It writes the chosen value to the
 * settings' shared preferences and then calls the host's rerender function. Mode 0 takes a Boolean
 * for hardware decoding, and any other mode takes a string of seconds for the network buffer. It
 * returns Unit.
 */
package app.lordalix.ui;

import app.lordalix.MainActivity;

import java.util.Set;

import kotlin.Unit;
import kotlin.collections.ArraysKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public final class PlaybackSettingsListener implements Function1 {
    public final int mode;
    public final PlaybackSettings settings;
    public final SettingsContentView host;

    public PlaybackSettingsListener(PlaybackSettings settings, SettingsContentView host, int mode) {
        this.mode = mode;
        this.settings = settings;
        this.host = host;
    }

    @Override
    public final Object invoke(Object obj) {
        Unit unit = Unit.INSTANCE;
        SettingsContentView settingsContentView = this.host;
        PlaybackSettings playbackSettings = this.settings;
        switch (this.mode) {
            case 0: {
                boolean enabled = ((Boolean) obj).booleanValue();
                Set set = MainActivity.contentTypes;
                // apply() writes to disk in the background, but the in-memory preferences already
                // hold the new value, so the rerender right after sees it.
                playbackSettings.prefs.edit().putBoolean("hardware_decoding", enabled).apply();
                settingsContentView.getRerender().invoke();
                return unit;
            }
            default: {
                String str = (String) obj;
                Set set = MainActivity.contentTypes;
                Intrinsics.checkNotNullParameter(str, "it");
                // Integer.parseInt throws NumberFormatException on non-numeric text, and that
                // exception reaches the caller before anything is saved.
                int seconds = Integer.parseInt(str);
                // Only 0, 1, 3, 5, 7, 10, 15, 20 and 30 are accepted. For example, "4" parses but
                // fails this check and throws IllegalArgumentException, and nothing is written.
                if (!ArraysKt.asList(new Integer[]{0, 1, 3, 5, 7, 10, 15, 20, 30}).contains(Integer.valueOf(seconds))) {
                    throw new IllegalArgumentException("Failed requirement.");
                }
                playbackSettings.prefs.edit().putInt("network_buffer_seconds", seconds).apply();
                settingsContentView.getRerender().invoke();
                return unit;
            }
        }
    }
}
