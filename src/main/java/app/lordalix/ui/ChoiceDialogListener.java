/*
 * One DialogInterface.OnClickListener shared by several dialogs: $r8$classId picks the behaviour,
 * and f$0 and f$1 hold two captured objects whose types depend on that id. The clicked position i
 * is used as a button choice in one case and as a list index in others. Some cases dismiss the
 * dialog themselves after acting.
 */
package app.lordalix.ui;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Handler;
import android.widget.EditText;

import app.lordalix.MainActivity;

import java.util.ArrayList;
import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class ChoiceDialogListener implements DialogInterface.OnClickListener {
   public final int $r8$classId;
   public final Object f$0;
   public final Object f$1;

   @Override
   public final void onClick(DialogInterface dialogInterface, int i) {
      Object obj = this.f$1;
      Object obj2 = this.f$0;
      switch (this.$r8$classId) {
         case 0:
            MainActivity mainActivity = (MainActivity) obj2;
            // Case 0 applies maxCacheSize only if the dialog's CacheKey still equals
            // currentSource, so a dialog left open after the source changed does nothing.
            if (Intrinsics.areEqual(mainActivity.currentSource, (CacheKey) obj)) {
               mainActivity.applyCacheSize(mainActivity.maxCacheSize);
               break;
            }
            break;
         case 1:
            MainActivity mainActivity2 = (MainActivity) obj2;
            Handler handler = mainActivity2.mainHandler;
            ChannelEntry channelEntry = (ChannelEntry) obj;
            // Position 0 posts PostedCallback with mode 0 and any other position posts mode 1;
            // posting runs the work on mainHandler after the click returns.
            if (i == 0) {
               handler.post(new PostedCallback(mainActivity2, channelEntry, 0));
               break;
            } else {
               handler.post(new PostedCallback(mainActivity2, channelEntry, 1));
               break;
            }
         case 2:
            EditText editText = (EditText) obj2;
            String obj3 = editText.getText().toString();
            // The text is read before the field is cleared, so the callback receives what was
            // typed and the field starts empty next time.
            editText.getText().clear();
            ((Function1) obj).invoke(obj3);
            break;
         case 3:
            ArrayList arrayList = (ArrayList) obj;
            // An empty selection falls back to a list holding only "en".
            List languages = arrayList.isEmpty() ? CollectionsKt.listOf("en") : arrayList;
            ((SettingsChangeListener) obj2).invoke(languages);
            break;
         case 4:
            ((Function1) obj2).invoke(((List) obj).get(i));
            dialogInterface.dismiss();
            break;
         default:
            // Default case: the language at index i is stored under "translate_to" in the
            // secondary preferences, and the button label is refreshed.
            String str = (String) ((ArrayList) obj).get(i);
            SubtitleSearchDialog subtitleSearchDialog = (SubtitleSearchDialog) obj2;
            subtitleSearchDialog.translateTo = str;
            ChannelRepository dataRepository = subtitleSearchDialog.settings;
            ((SharedPreferences) dataRepository.getSecondary()).edit().putString("translate_to", str).apply();
            subtitleSearchDialog.translateButton.setText(subtitleSearchDialog.translateLabel());
            dialogInterface.dismiss();
            // Only a non-empty target gets a hint. A blank API key wins first; otherwise, if
            // neither the target nor "en" is among the selected languages, the English tip
            // appears. For example, target "de" with ["fr"] shows the tip, and with ["en"] shows
            // nothing.
            if (subtitleSearchDialog.translateTo.length() > 0 && StringsKt.isBlank(dataRepository.getAiApiKey())) {
               subtitleSearchDialog.statusView.setText("Add a Claude API key under Account to use AI translation.");
               break;
            } else if (subtitleSearchDialog.translateTo.length() > 0 && !subtitleSearchDialog.selectedLanguages.contains(subtitleSearchDialog.translateTo) && !subtitleSearchDialog.selectedLanguages.contains("en")) {
               subtitleSearchDialog.statusView.setText("Tip: add English to Languages — English subtitles are the best source for AI translation.");
               break;
            }
            break;
      }
   }

   public ChoiceDialogListener(Object obj, Object obj2, int i) {
      this.$r8$classId = i;
      this.f$0 = obj;
      this.f$1 = obj2;
   }
}
