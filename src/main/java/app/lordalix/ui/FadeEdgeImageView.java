/*
 * An ImageView whose left edge fades out. draw renders the view into an offscreen layer, then
 * paints a gradient rectangle with DST_IN, so the image keeps alpha only where the gradient is
 * opaque. onSizeChanged rebuilds the gradient for each new width. The outline extends fadeWidth to
 * the left, so only the right corners show as rounded.
 */
package app.lordalix.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.widget.ImageView;

public final class FadeEdgeImageView extends ImageView {
   public final float fadeWidth;
   public final Paint fadePaint;

   public FadeEdgeImageView(Context context) {
      super(context);
      // 12 dp in pixels; at density 3.0 this is 36.
      this.fadeWidth = (context.getResources().getDisplayMetrics().density * 12);
      Paint paint = new Paint();
      paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
      this.fadePaint = paint;
      setClipToOutline(true);
      setOutlineProvider(new RoundedOutline(this, 0));
   }

   @Override
   public final void draw(Canvas canvas) {
      int saveLayer;
      if (getWidth() > 0 && getHeight() > 0) {
         saveLayer = canvas.saveLayer(0.0f, 0.0f, getWidth(), getHeight(), null);
         super.draw(canvas);
         // Only the fading strip is drawn. DST_IN leaves pixels outside the rectangle untouched,
         // so the rest of the image keeps full alpha.
         canvas.drawRect(0.0f, 0.0f, (getWidth() * 0.26f) + 1.0f, getHeight(), this.fadePaint);
         canvas.restoreToCount(saveLayer);
         return;
      }
      super.draw(canvas);
   }

   @Override
   public final void onSizeChanged(int i, int i2, int i3, int i4) {
      LinearGradient linearGradient;
      super.onSizeChanged(i, i2, i3, i4);
      Paint paint = this.fadePaint;
      // The gradient goes from transparent (0) at x=0 to opaque black (-16777216, 0xFF000000) at
      // 26% of the width, and CLAMP holds the end colours. At width 400 the fade spans 104 px.
      linearGradient = new LinearGradient(0.0f, 0.0f, i * 0.26f, 0.0f, 0, -16777216, Shader.TileMode.CLAMP);
      paint.setShader(linearGradient);
      invalidateOutline();
   }
}
