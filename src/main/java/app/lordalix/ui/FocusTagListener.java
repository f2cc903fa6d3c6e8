/*
 * Reacts to focus changes in the details dialog, redrawing a background and, on gaining focus,
 * storing the target label's String tag in savedFocusTag. Mode 0 draws the outline on the target
 * label. Other modes draw the nav-button background on the view that got the event, but still read
 * the tag from target.
 */
package app.lordalix.ui;

import android.view.View;
import android.widget.TextView;

public final class FocusTagListener implements View.OnFocusChangeListener {
   public final int mode;
   public final VodDetailsDialog owner;
   public final TextView target;

   public FocusTagListener(VodDetailsDialog vodDetailsDialog, TextView textView, int i) {
      this.mode = i;
      this.owner = vodDetailsDialog;
      this.target = textView;
   }

   @Override
   public final void onFocusChange(View view, boolean focused) {
      switch(this.mode) {
         case 0:
            VodDetailsDialog dialog = this.owner;
            TextView label = this.target;
            if (focused) {
               Object tag = label.getTag();
               // A non-String or missing tag stores null; losing focus leaves the saved tag
               // unchanged.
               dialog.savedFocusTag = tag instanceof String ? (String)tag : null;
            }

            label.setBackground(VodDetailsDialog.makeOutlineBackground(dialog, focused));
            break;
         default:
            VodDetailsDialog navDialog = this.owner;
            view.setBackground(VodDetailsDialog.makeNavButtonBackground(navDialog, focused));
            if (focused) {
               Object navTag = this.target.getTag();
               navDialog.savedFocusTag = navTag instanceof String ? (String)navTag : null;
            }
      }
   }
}
