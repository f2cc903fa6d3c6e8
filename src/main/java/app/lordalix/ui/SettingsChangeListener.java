/*
 * A callback for subtitle settings rows, picked by mode. It stores the value and then calls the
 * row action's refresh. Mode 0 takes a Boolean that turns subtitles on by default. Mode 1 writes a
 * Boolean for automatic download into the preferences. Mode 2 parses a string into the subtitle
 * size. Other modes pass a list of preferred languages to the repository. It returns Unit.
 */
package app.lordalix.ui;

import app.lordalix.MainActivity;

import java.util.List;
import java.util.Set;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public final class SettingsChangeListener implements Function1 {
    public final int mode;
    public final PlaybackSettings settings;
    public final SettingsRowAction host;

    public SettingsChangeListener(PlaybackSettings playbackSettings, SettingsRowAction settingsRowAction, int mode) {
        this.mode = mode;
        this.settings = playbackSettings;
        this.host = settingsRowAction;
    }

    @Override
    public final Object invoke(Object obj) {
        Unit unit = Unit.INSTANCE;
        SettingsRowAction settingsRowAction = this.host;
        PlaybackSettings playbackSettings = this.settings;
        switch (this.mode) {
            case 0: {
                boolean enabled = ((Boolean) obj).booleanValue();
                Set set = MainActivity.contentTypes;
                playbackSettings.setSubsDefaultOn(enabled);
                settingsRowAction.refresh();
                return unit;
            }
            case 1: {
                boolean enabled = ((Boolean) obj).booleanValue();
                Set set = MainActivity.contentTypes;
                playbackSettings.prefs.edit().putBoolean("subtitle_auto_download", enabled).apply();
                settingsRowAction.refresh();
                return unit;
            }
            case 2: {
                String str = (String) obj;
                Set set = MainActivity.contentTypes;
                Intrinsics.checkNotNullParameter(str, "it");
                // parseInt throws NumberFormatException on non-numeric text, before anything is
                // saved or refreshed; this code applies no range check.
                playbackSettings.setSubSize(Integer.parseInt(str));
                settingsRowAction.refresh();
                return unit;
            }
            default: {
                List list = (List) obj;
                Set set = MainActivity.contentTypes;
                Intrinsics.checkNotNullParameter(list, "it");
                // Only the first three entries are kept; for example, [en, fr, de, es] stores [en,
                // fr, de]. Shorter lists, including an empty one, are stored as they are.
                List listTake = CollectionsKt.take(list, 3);
                playbackSettings.repository.setPreferredSubtitleLanguages(listTake);
                settingsRowAction.refresh();
                return unit;
            }
        }
    }
}
