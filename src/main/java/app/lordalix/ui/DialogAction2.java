/*
 * Zero-argument callback whose kind, fixed at construction, picks one action on a
 * SubtitleSearchDialog: start a search, report its cancelled value, pick subtitle languages, pick
 * an AI translation target, call select on its mediaSelector, or dismiss it. Kind 1 returns the
 * owner's cancelled object and every other kind returns Unit. Both picker dialogs build
 * index-aligned arrays of codes and labels from a language map and hand them to listener objects
 * that apply the choice.
 */
package app.lordalix.ui;

import android.app.AlertDialog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

public final class DialogAction2 implements kotlin.jvm.functions.Function0 {
    public final int kind;
    public final SubtitleSearchDialog owner;

    public DialogAction2(SubtitleSearchDialog subtitleSearchDialog, int i) {
        this.kind = i;
        this.owner = subtitleSearchDialog;
    }

    @Override
    public final Object invoke() {
        // Any kind outside 0 to 4 falls through to the default and dismisses the owner.
        switch (this.kind) {
            case 0:
                this.owner.startSearch();
                return kotlin.Unit.INSTANCE;
            case 1:
                return this.owner.cancelled;
            case 2:
                SubtitleSearchDialog subtitleSearchDialog = this.owner;
                // The codes are copied into a list so that index i of the labels, the checked
                // array and this list all refer to the same language.
                Set<String> keys = SubtitleUtils.languageNames.keySet();
                List list = kotlin.collections.CollectionsKt.toList(keys);
                ArrayList arrayList = new ArrayList(kotlin.collections.CollectionsKt.collectionSizeOrDefault(list, 10));
                Iterator it = list.iterator();
                while (it.hasNext()) {
                    // getValue cannot miss here, because every key comes from the same map.
                    arrayList.add((String) kotlin.collections.MapsKt.getValue(SubtitleUtils.languageNames, (String) it.next()));
                }
                Object[] array = arrayList.toArray(new String[0]);
                CharSequence[] charSequenceArr = (CharSequence[]) array;
                boolean[] zArr = new boolean[list.size()];
                int length = zArr.length;
                for (int i = 0; i < length; i++) {
                    // A language starts checked when its code is already in selectedLanguages.
                    zArr[i] = subtitleSearchDialog.selectedLanguages.contains(list.get(i));
                }
                // The checked array and the code list are passed to the listeners; Cancel has no
                // listener, so it only closes the dialog.
                new AlertDialog.Builder(subtitleSearchDialog.getContext()).setTitle("Subtitle languages").setMultiChoiceItems(charSequenceArr, zArr, new MultiChoiceListener(zArr)).setPositiveButton("OK", new DialogClickListener(list, subtitleSearchDialog, zArr, 6)).setNegativeButton("Cancel", null).show();
                return kotlin.Unit.INSTANCE;
            case 3:
                SubtitleSearchDialog subtitleSearchDialog2 = this.owner;
                List singletonList = kotlin.collections.CollectionsKt.listOf("");
                LinkedHashMap linkedHashMap = SubtitleTranslator.languageNames;
                Set<String> keys2 = linkedHashMap.keySet();
                // Empty code first, matching the "Off" label
                ArrayList languageCodes = (ArrayList) kotlin.collections.CollectionsKt.plus(singletonList, keys2);
                // Labels are built the same way, "Off" first and then the map values, so both
                // lists line up through the LinkedHashMap's insertion order.
                ArrayList languageLabels = (ArrayList) kotlin.collections.CollectionsKt.plus(kotlin.collections.CollectionsKt.listOf("Off"), linkedHashMap.values());
                Object[] array2 = languageLabels.toArray(new String[0]);
                CharSequence[] charSequenceArr2 = (CharSequence[]) array2;
                int indexOf = languageCodes.indexOf(subtitleSearchDialog2.translateTo);
                // indexOf returns -1 when translateTo is not a listed code, and that falls back to
                // row 0, "Off"; e.g. translateTo equal to the second map key gives index 2.
                new AlertDialog.Builder(subtitleSearchDialog2.getContext()).setTitle("Translate subtitles with AI to").setSingleChoiceItems(charSequenceArr2, indexOf >= 0 ? indexOf : 0, new ChoiceDialogListener(subtitleSearchDialog2, languageCodes, 5)).setNegativeButton("Cancel", null).show();
                return kotlin.Unit.INSTANCE;
            case 4:
                this.owner.mediaSelector.select();
                return kotlin.Unit.INSTANCE;
            default:
                this.owner.dismiss();
                return kotlin.Unit.INSTANCE;
        }
    }
}
