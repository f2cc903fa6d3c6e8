/*
 * Zero-argument actions bound to a CategoryEditorDialog, chosen by kind. They scroll the active
 * pane, save and exit, or reset the editor. Reset goes through applyChange with a kind-5 action,
 * which lands in the default branch and restores the saved draft.
 */
package app.lordalix.ui;

import java.util.List;
import java.util.Map;
import java.util.Set;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Actions of the category editor dialog; {@link #kind} selects the action that is run.
 */
public final class RefreshActions implements Function0 {
   public final int kind;
   public final CategoryEditorDialog owner;

   public RefreshActions(CategoryEditorDialog owner, int kind) {
      this.kind = kind;
      this.owner = owner;
   }

   @Override
   public final Object invoke() {
      switch (this.kind) {
      case 0:
         // Kinds 0 and 1 scroll the active pane by -1 and 1.
         this.owner.activePane.scroll(-1);
         return Unit.INSTANCE;
      case 1:
         this.owner.activePane.scroll(1);
         return Unit.INSTANCE;
      case 2: {
         CategoryEditorDialog dialog = this.owner;
         dialog.applyChange(new RefreshActions(dialog, 5));
         return Unit.INSTANCE;
      }
      case 3:
         this.owner.activePane.scrollToEnd();
         return Unit.INSTANCE;
      case 4:
         this.owner.saveAndExit2();
         return Unit.INSTANCE;
      default: {
         // Restore the dialog to the state it was opened with.
         CategoryEditorDialog dialog = this.owner;
         LiveCategoryDraft original = dialog.originalState;
         // Group order and then each channel list's order are restored. Keys missing from the
         // dialog's channels are skipped.
         CategoryEditorDialog.sortByOrder(dialog.groups, original.orderedGroupIds);
         for (Map.Entry entry : (Set<Map.Entry>) original.channels.entrySet()) {
            String key = (String) entry.getKey();
            List order = (List) entry.getValue();
            List channels = (List) dialog.channels.get(key);
            if (channels != null) {
               CategoryEditorDialog.sortByOrder(channels, order);
            }
         }

         Set originalGroups = original.hiddenGroups;
         Set hiddenGroups = dialog.hiddenGroups;
         // The sets are cleared and refilled in place, so anything holding these set objects sees
         // the restored contents.
         hiddenGroups.clear();
         hiddenGroups.addAll(originalGroups);
         Set originalChannels = original.hiddenChannels;
         Set hiddenChannels = dialog.hiddenChannels;
         hiddenChannels.clear();
         hiddenChannels.addAll(originalChannels);
         return Unit.INSTANCE;
      }
      }
   }
}
