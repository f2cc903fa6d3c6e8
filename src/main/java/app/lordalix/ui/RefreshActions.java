package app.lordalix.ui;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Actions of the category editor dialog; {@link #kind} selects the action that is run.
 */
public final class RefreshActions implements j1.a_2 {
   public final int kind;
   public final CategoryEditorDialog owner;

   public RefreshActions(CategoryEditorDialog owner, int kind) {
      this.kind = kind;
      this.owner = owner;
   }

   @Override
   public final Object b() {
      switch (this.kind) {
      case 0:
         // Kinds 0 and 1 scroll the active pane back and forward one step.
         this.owner.activePane.scroll(-1);
         return X0.g_2.a;
      case 1:
         this.owner.activePane.scroll(1);
         return X0.g_2.a;
      case 2: {
         CategoryEditorDialog dialog = this.owner;
         // The reset runs as kind 5 through applyChange, not directly.
         dialog.applyChange(new RefreshActions(dialog, 5));
         return X0.g_2.a;
      }
      case 3:
         this.owner.activePane.scrollToEnd();
         return X0.g_2.a;
      case 4:
         this.owner.saveAndExit2();
         return X0.g_2.a;
      // Every kind above 4 performs the reset.
      default: {
         // Restore the dialog to the state it was opened with.
         CategoryEditorDialog dialog = this.owner;
         EditorState original = dialog.originalState;
         CategoryEditorDialog.sortByOrder(dialog.groups, original.orderedGroupIds);
         for (Map.Entry entry : (Set<Map.Entry>) original.channels.entrySet()) {
            String key = (String) entry.getKey();
            List order = (List) entry.getValue();
            // Groups no longer present in the dialog are skipped.
            List channels = (List) dialog.channels.get(key);
            if (channels != null) {
               CategoryEditorDialog.sortByOrder(channels, order);
            }
         }

         Set originalGroups = original.hiddenGroups;
         Set hiddenGroups = dialog.hiddenGroups;
         // Contents are copied into the dialog's own sets, so later edits leave originalState
         // unchanged.
         hiddenGroups.clear();
         hiddenGroups.addAll(originalGroups);
         Set originalChannels = original.hiddenChannels;
         Set hiddenChannels = dialog.hiddenChannels;
         hiddenChannels.clear();
         hiddenChannels.addAll(originalChannels);
         return X0.g_2.a;
      }
      }
   }
}
