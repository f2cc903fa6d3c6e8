/*
 * Outline provider with two shapes chosen by $r8$classId. Id 0 serves FadeEdgeImageView; any other
 * id rounds the whole AppHost view with a 5 dp radius.
 */
package app.lordalix.ui;

import android.graphics.Outline;
import android.view.View;
import android.view.ViewOutlineProvider;

public final class RoundedOutline extends ViewOutlineProvider {
   public final int $r8$classId;
   public final View target;

   public RoundedOutline(View view, int i) {
      this.$r8$classId = i;
      this.target = view;
   }

   @Override
   public final void getOutline(View view, Outline outline) {
      int i = this.$r8$classId;
      View view2 = this.target;
      switch (i) {
         case 0:
            FadeEdgeImageView fadeEdgeImageView = (FadeEdgeImageView) view2;
            // Starting the rectangle at -fadeWidth with radius fadeWidth pushes the left corners
            // outside the view. With clipping on, only the right corners look rounded.
            outline.setRoundRect(-((int) fadeEdgeImageView.fadeWidth), 0, view.getWidth(), view.getHeight(), fadeEdgeImageView.fadeWidth);
            break;
         default:
            outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), ((AppHost) view2).dp(5));
            break;
      }
   }
}
