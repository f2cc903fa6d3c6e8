package app.lordalix.ui;

import android.app.AlertDialog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

public final class DialogAction2 implements j1.a_2 {
    public final int kind;
    public final SubtitleSearchDialog owner;

    public DialogAction2(SubtitleSearchDialog subtitleSearchDialog, int i) {
        this.kind = i;
        this.owner = subtitleSearchDialog;
    }

    @Override
    public final Object b() {
        // 0 starts the search, 1 returns cancelled, 2 and 3 open the language pickers, 4 opens the
        // media selector, and any other value dismisses.
        switch (this.kind) {
            case 0:
                this.owner.startSearch();
                return X0.g_2.a;
            case 1:
                return this.owner.cancelled;
            case 2:
                SubtitleSearchDialog subtitleSearchDialog = this.owner;
                Set<String> keys = SubtitleUtils.languageNames.keySet();
                // Codes are fixed into one list first, so labels, checked states and codes share
                // the same index.
                List list = Y0.l_2.H0(keys);
                ArrayList arrayList = new ArrayList(Y0.o_2.k0(list, 10));
                Iterator it = list.iterator();
                while (it.hasNext()) {
                    arrayList.add((String) Y0.A_2.c0(SubtitleUtils.languageNames, (String) it.next()));
                }
                Object[] array = arrayList.toArray(new String[0]);
                CharSequence[] charSequenceArr = (CharSequence[]) array;
                boolean[] zArr = new boolean[list.size()];
                int length = zArr.length;
                for (int i = 0; i < length; i++) {
                    // A box is pre-checked when its code is already in selectedLanguages.
                    zArr[i] = subtitleSearchDialog.selectedLanguages.contains(list.get(i));
                }
                // The same zArr is passed to both listeners. Toggles land in it and are read back
                // when OK is pressed.
                new AlertDialog.Builder(subtitleSearchDialog.getContext()).setTitle("Subtitle languages").setMultiChoiceItems(charSequenceArr, zArr, new MultiChoiceListener(zArr)).setPositiveButton("OK", new DialogClickListener(list, subtitleSearchDialog, zArr, 6)).setNegativeButton("Cancel", null).show();
                return X0.g_2.a;
            case 3:
                SubtitleSearchDialog subtitleSearchDialog2 = this.owner;
                List singletonList = Y0.m_2.M("");
                LinkedHashMap linkedHashMap = SubtitleTranslator.languageNames;
                Set<String> keys2 = linkedHashMap.keySet();
                // Empty code first, matching the "Off" label
                ArrayList languageCodes = Y0.l_2.A0(singletonList, keys2);
                // The labels run parallel to languageCodes, so index 0 is "Off" for the empty
                // code.
                ArrayList languageLabels = Y0.l_2.A0(Y0.m_2.M("Off"), linkedHashMap.values());
                Object[] array2 = languageLabels.toArray(new String[0]);
                CharSequence[] charSequenceArr2 = (CharSequence[]) array2;
                int indexOf = languageCodes.indexOf(subtitleSearchDialog2.translateTo);
                // A translateTo value not in the list gives -1 and falls back to "Off" at index 0.
                new AlertDialog.Builder(subtitleSearchDialog2.getContext()).setTitle("Translate subtitles with AI to").setSingleChoiceItems(charSequenceArr2, indexOf >= 0 ? indexOf : 0, new ChoiceDialogListener(subtitleSearchDialog2, languageCodes, 5)).setNegativeButton("Cancel", null).show();
                return X0.g_2.a;
            case 4:
                this.owner.mediaSelector.select();
                return X0.g_2.a;
            default:
                this.owner.dismiss();
                return X0.g_2.a;
        }
    }
}
