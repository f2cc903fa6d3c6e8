/*
 * Shared dialog click handler with three captured objects, f$0, f$1 and f$2, whose meaning depends
 * on $r8$classId. The cases update MainActivity state, preferences or a subtitle dialog from the
 * dialog's input. Cases 1 and 2 first check that the channel the dialog was opened for is still
 * current. Case 3 has its own constructor. The four-argument constructor stores its second
 * argument in f$2 and its third in f$1.
 */
package app.lordalix.ui;

import android.content.DialogInterface;
import android.widget.EditText;

import app.lordalix.MainActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;
import kotlin.text.StringsKt;
public final class DialogClickListener implements DialogInterface.OnClickListener {
   public final int $r8$classId;
   public final Object f$0;
   public final Object f$1;
   public final Object f$2;

   @Override
   public final void onClick(DialogInterface dialogInterface, int i) {
      int i2 = 0;
      Object obj = this.f$2;
      Object obj2 = this.f$1;
      Object obj3 = this.f$0;
      switch (this.$r8$classId) {
         case 0:
            ((MainActivity) obj3).applyXmltvUrl((CacheKey) obj, StringsKt.trim(((EditText) obj2).getText().toString()).toString());
            break;
         case 1:
            MainActivity mainActivity = (MainActivity) obj3;
            ChannelEntry channelEntry = mainActivity.currentChannel2;
            // Acts only if the current channel's path still equals the captured path; with no
            // current channel the left side is null.
            if (Intrinsics.areEqual(channelEntry != null ? mainActivity.buildChannelPath(channelEntry) : null, (String) obj)) {
               EditText editText = (EditText) obj2;
               // The same trimmed text is passed as both of the first two arguments.
               MainActivity.openSource$default(mainActivity, StringsKt.trim(editText.getText().toString()).toString(), StringsKt.trim(editText.getText().toString()).toString(), null, 28);
            }
            break;
         case 2:
            MainActivity mainActivity2 = (MainActivity) obj3;
            ChannelEntry channelEntry2 = mainActivity2.currentChannel2;
            if (Intrinsics.areEqual(channelEntry2 != null ? mainActivity2.buildChannelPath(channelEntry2) : null, (String) obj)) {
               // The cached group entry for that path is removed before the channel is resumed.
               mainActivity2.groupCache.remove((String) obj);
               mainActivity2.resumeChannel((ChannelEntry) obj2);
            }
            break;
         case 3:
            MainActivity mainActivity3 = (MainActivity) obj3;
            ChannelRepository dataRepository = mainActivity3.vault;
            // Only a successful save clears activeRequests2 and re-renders the settings view; a
            // failed save leaves both as they were.
            if (dataRepository.putSecureString("subdl_api_key", StringsKt.trim(((EditText) obj2).getText().toString()).toString())) {
               mainActivity3.activeRequests2.clear();
               ((SettingsContentView) obj).getRerender().invoke();
               break;
            }
            break;
         case 4:
            MainActivity mainActivity4 = (MainActivity) obj3;
            // The selection index is read from the captured Ref.IntRef, not from i, which here
            // identifies the button.
            mainActivity4.getSharedPreferences("playback_player", 0).edit().putString("selected", (String) ((List) obj).get(((Ref.IntRef) obj2).element)).apply();
            mainActivity4.rebuildSettings();
            break;
         case 5:
            MainActivity mainActivity5 = (MainActivity) obj3;
            PinManager pinManager = mainActivity5.appSettings;
            Set set3 = (Set) obj2;
            Object obj4 = this.f$2;
            // With a PIN configured, the change waits behind showPinDialog through a
            // CatalogueAction; otherwise a BackgroundTask is submitted at once.
            if (pinManager.isPinConfigured()) {
               mainActivity5.showPinDialog(LocalizedStrings.translate(mainActivity5, "Authorize category changes"), new CatalogueAction(mainActivity5, (String) obj4, set3, 5));
            } else {
               mainActivity5.submitTask(new BackgroundTask(mainActivity5, (String) obj4, set3, null, 4));
            }
            break;
         case 6:
            ArrayList arrayList = new ArrayList();
            // Keeps each language whose flag at the same index is true; the i2 < 0 check guards
            // against index overflow.
            for (Object obj5 : (List) obj3) {
               int i3 = i2 + 1;
               if (i2 < 0) {
                  CollectionsKt.throwIndexOverflow();
                  throw null;
               }
               if (((boolean[]) obj2)[i2]) {
                  arrayList.add(obj5);
               }
               i2 = i3;
            }
            // An empty pick becomes ["en"], and at most 5 are kept in list order. For example, 7
            // checked keeps the first 5.
            List E0 = CollectionsKt.take(arrayList.isEmpty() ? CollectionsKt.listOf("en") : arrayList, 5);
            SubtitleSearchDialog subtitleSearchDialog = (SubtitleSearchDialog) obj;
            subtitleSearchDialog.selectedLanguages = E0;
            subtitleSearchDialog.settings.setLanguages(E0);
            subtitleSearchDialog.languagesButton.setText(subtitleSearchDialog.languagesLabel());
            subtitleSearchDialog.startSearch();
            break;
         default:
            // Default case: the dialog closes first, then the download starts with the list item
            // at index i.
            dialogInterface.dismiss();
            ((SubtitleSheetDialog) obj3).startDownload((SubtitleResult) obj, (String) ((List) obj2).get(i));
            break;
      }
   }

   public DialogClickListener(MainActivity mainActivity, EditText editText, SettingsContentView settingsContentView) {
      this.$r8$classId = 3;
      this.f$0 = mainActivity;
      this.f$1 = editText;
      this.f$2 = settingsContentView;
   }

   /**
    * Argument order differs from the field order: obj2 goes to f$2 and obj3 goes to f$1.
    */
   public DialogClickListener(Object obj, Object obj2, Object obj3, int i) {
      this.$r8$classId = i;
      this.f$0 = obj;
      this.f$2 = obj2;
      this.f$1 = obj3;
   }
}
