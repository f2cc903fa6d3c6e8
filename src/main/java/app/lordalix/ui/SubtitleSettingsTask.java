/*
 * Opens one of four subtitle setting dialogs for the main activity, chosen by kind: preferred
 * subtitle languages, subtitle size, subtitle delay or default subtitle language. invoke builds
 * the options, marks the current value and passes a listener built from PlaybackSettings and the
 * SettingsRowAction to apply the choice. It returns Unit in every case.
 */
package app.lordalix.ui;

import android.app.AlertDialog;

import app.lordalix.MainActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.ranges.IntProgression;
import kotlin.jvm.internal.Ref;
import kotlin.ranges.IntRange;
import kotlin.ranges.RangesKt;

public final class SubtitleSettingsTask implements Function0 {
    public final MainActivity activity;
    public final PlaybackSettings prefs;
    public final SettingsRowAction callbacks;
    /**
     * 0 opens languages, 1 the default language and 2 the size; any other value opens the delay
     * dialog.
     */
    public final int kind;

    @Override
    public final Object invoke() {
        Unit unit = Unit.INSTANCE;
        PlaybackSettings settings = this.prefs;
        SettingsRowAction actionTrigger = this.callbacks;
        switch (this.kind) {
            case 0:
                // Only the first three stored languages are preselected, which matches the limit
                // of three in the dialog title.
                List listWithMaxLimit = CollectionsKt.take(settings.repository.subtitleLanguages(), 3);
                SettingsChangeListener settingsRefreshListener = new SettingsChangeListener(settings, actionTrigger, 3);
                MainActivity settingsActivity = this.activity;
                Intrinsics.checkNotNullParameter(settingsActivity, "activity");
                Set keys = SubtitleUtils.languageNames.keySet();
                Intrinsics.checkNotNullExpressionValue(keys, "<get-keys>(...)");
                List availableLangCodes = CollectionsKt.toList(keys);
                // The same list object goes to both the choice listener and the OK listener, so
                // changes made while ticking boxes are what OK receives.
                ArrayList selectedLangCodes = (ArrayList) CollectionsKt.toMutableList(listWithMaxLimit);
                ArrayList displayLangNames = new ArrayList(CollectionsKt.collectionSizeOrDefault(availableLangCodes, 10));
                for (Object elem : availableLangCodes) {
                    Intrinsics.checkNotNull((String) elem);
                    String displayName = PlaylistUtilsKt.languageLabel((String) elem);
                    displayLangNames.add(displayName);
                }
                String[] dialogLangNames = (String[]) displayLangNames.toArray(new String[0]);
                // checkedStates[i] is true when the i-th language code is among the preselected
                // ones, so index i matches dialogLangNames[i].
                boolean[] checkedStates = new boolean[availableLangCodes.size()];

                for (int index = 0; index < checkedStates.length; index++) {
                    checkedStates[index] = selectedLangCodes.contains(availableLangCodes.get(index));
                }
                // Gives the choice listener access to the dialog; it stays empty until show()
                // returns and the next line stores the dialog.
                Ref.ObjectRef dialogRef = new Ref.ObjectRef();

                AlertDialog setSelectedLanguagesDialog = (new AlertDialog.Builder(settingsActivity)).setTitle("Subtitle languages (max 3, in order)").setMultiChoiceItems((CharSequence[]) dialogLangNames, checkedStates, new LanguageChoiceListener(selectedLangCodes, dialogRef, checkedStates, settingsActivity, availableLangCodes)).setPositiveButton("OK", new ChoiceDialogListener(settingsRefreshListener, selectedLangCodes, 3)).setNegativeButton("Cancel", null).show();
                dialogRef.element = setSelectedLanguagesDialog;
                break;
            case 2:
                MainActivity subtitleSizeActivity2 = this.activity;
                ArrayList subtitleSizeOptions = new ArrayList();

                // 10 to 40 in steps of 2 gives 16 options: 10, 12, and so on up to 40.
                IntProgression subSizesRange = RangesKt.step(new IntRange(10, 40), 2);
                for (int sz : subSizesRange) {
                    String subSizeStr = String.valueOf(sz);
                    subtitleSizeOptions.add(subSizeStr);
                }
                subtitleSizeActivity2.getClass();
                String subSizeOptionsTitle = LocalizedStrings.translate(subtitleSizeActivity2, "Subtitle size");
                // The current size is turned into a string so it has the same form as the options.
                String currentSubSize = String.valueOf(settings.getSubSize());
                Function1 subSizeTransform = new TransformFunction(21);
                SettingsChangeListener subSizeRefreshListener = new SettingsChangeListener(settings, actionTrigger, 2);
                PlaylistUtil.showChoiceDialog(subtitleSizeActivity2, subSizeOptionsTitle, subtitleSizeOptions, currentSubSize, subSizeTransform, subSizeRefreshListener);
                break;
            default:
                MainActivity subtitleDelayActivity4 = this.activity;
                List delayOptions2 = new ArrayList();
                // -10000 to 10000 in steps of 500 gives 41 options, 0 among them.
                IntProgression range = RangesKt.step(new IntRange(-10000, 10000), 500);
                for (int delay : range) {
                    String delayStr = String.valueOf(delay);
                    delayOptions2.add(delayStr);
                }
                subtitleDelayActivity4.getClass();
                String delayTitle = LocalizedStrings.translate(subtitleDelayActivity4, "Subtitle delay");
                String currentDelayStr = String.valueOf(settings.getSubtitleDelayMs());
                Function1 delayTransform = new TransformFunction(22);
                // Delay and default-language choices go through SubtitleDelayUpdater, which also
                // gets the activity; size uses SettingsChangeListener instead.
                SubtitleDelayUpdater delayRefreshUpdater = new SubtitleDelayUpdater(1, actionTrigger, settings, this.activity);
                PlaylistUtil.showChoiceDialog(subtitleDelayActivity4, delayTitle, (List<String>) delayOptions2, currentDelayStr, delayTransform, delayRefreshUpdater);
                break;
            // This label comes after default, but Java matches case labels regardless of their
            // order, so kind 1 still lands here.
            case 1:
                MainActivity defaultSubActivity = this.activity;
                defaultSubActivity.getClass();
                String defSubTitle = LocalizedStrings.translate(defaultSubActivity, "Default subtitle language");
                List defSubOptions = ArraysKt.asList(new String[]{"device", "original"});
                Set langKeys = SubtitleUtils.languageNames.keySet();
                Intrinsics.checkNotNullExpressionValue(langKeys, "<get-keys>(...)");
                // The two fixed choices come first, followed by every language code.
                ArrayList defSubDisplayOptions = (ArrayList) CollectionsKt.plus(defSubOptions, langKeys);
                String currentDefSub = settings.getVodSubtitle();
                Function1 defSubTransform = new ValueMapper(7);
                SubtitleDelayUpdater defSubRefreshUpdater = new SubtitleDelayUpdater(0, actionTrigger, settings, defaultSubActivity);
                PlaylistUtil.showChoiceDialog(defaultSubActivity, defSubTitle, defSubDisplayOptions, currentDefSub, defSubTransform, defSubRefreshUpdater);
        }

        return unit;
    }

    public SubtitleSettingsTask(int kind, SettingsRowAction callbacks, PlaybackSettings prefs, MainActivity activity) {
        this.kind = kind;
        this.activity = activity;
        this.prefs = prefs;
        this.callbacks = callbacks;
    }
}
