package app.lordalix.ui;

import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import app.lordalix.MainActivity;

import java.util.ArrayList;

import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;

/**
 * One listener class for two jobs, chosen by kind. For kind 0, target must be a Ref.ObjectRef; for any
 * other kind it must be a MainActivity, or the cast throws.
 */
public final class FocusUpKeyListener implements View.OnKeyListener {
   public final int kind;
   public final Object target;

   public FocusUpKeyListener(int kind, Object target) {
      this.kind = kind;
      this.target = target;
   }

   @Override
   public final boolean onKey(View v, int keyCode, KeyEvent event) {
      boolean handled = false;
      Object match = null;
      Object target = this.target;
      switch (this.kind) {
         case 0: {
            // Down moves focus into the channel pane
            if (keyCode == 20 && event.getAction() == 0) {
               Object channelPane = ((Ref.ObjectRef) target).element;
               ((ChannelListView2) channelPane).requestFocus();
               handled = true;
            }
            return handled;
         }
         default: {
            // Left moves focus to the button of the current entry, or the first one
            if (keyCode == 21 && event.getAction() == 0) {
               MainActivity activity = (MainActivity) target;
               ArrayList buttons = activity.leftButtons;
               for (Object element : buttons) {
                  if (Intrinsics.areEqual(((Pair) element).getFirst(), activity.currentChannel2)) {
                     match = element;
                     break;
                  }
               }

               Pair entry = (Pair) match;
               if (entry == null) {
                  entry = (Pair) CollectionsKt.firstOrNull(buttons);
               }

               if (entry != null) {
                  View button = (Button) entry.getSecond();
                  if (button != null) {
                     button.requestFocus();
                  }
               }
               return true;
            }
            return handled;
         }
      }
   }
}
