/*
 * Backdrop drawable for a TextView. It paints a band from the left edge that stays solid red
 * through the text plus 10 dp, then fades to black over 72 dp, and overlays a vertical shadow that
 * darkens the top and bottom edges. The width comes from the view's current layout, so the band
 * tracks the text, and nothing is drawn to the right of the fade's end.
 */
package app.lordalix.ui;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.widget.TextView;

import kotlin.jvm.internal.Intrinsics;

import java.util.Iterator;
import kotlin.collections.IntIterator;
import kotlin.ranges.RangesKt;

public final class TextFadeDrawable extends Drawable {
    public static final int accentColor = Color.rgb(229, 9, 20);
    public final Paint gradientPaint;
    public final Paint shadowPaint;
    public final TextView textView;

    public TextFadeDrawable(TextView textView) {
        this.textView = textView;
        // Flag 1 is Paint.ANTI_ALIAS_FLAG. Both paints are reused across draws; only their shaders
        // are replaced.
        this.gradientPaint = new Paint(1);
        this.shadowPaint = new Paint(1);
    }

    @Override // android.graphics.drawable.Drawable
    public final void draw(Canvas canvas) {
        Intrinsics.checkNotNullParameter(canvas, "canvas");
        Rect bounds = getBounds();
        Intrinsics.checkNotNullExpressionValue(bounds, "getBounds(...)");
        if (bounds.isEmpty()) {
            return;
        }
        float f = bounds.left;
        Rect bounds2 = getBounds();
        Intrinsics.checkNotNullExpressionValue(bounds2, "getBounds(...)");
        TextView textView = this.textView;
        Layout layout = textView.getLayout();
        // Width of the widest laid-out line, or of the whole text when there is no layout
        float f2;
        if (layout != null) {
            // Takes the maximum getLineWidth over every line. A layout with no lines falls back to
            // measuring the whole text.
            Iterator it = RangesKt.until(0, layout.getLineCount()).iterator();
            IntIterator lines = (IntIterator) it;
            Float widest;
            if (!lines.hasNext()) {
                widest = null;
            } else {
                float lineWidth = layout.getLineWidth(lines.nextInt());
                while (lines.hasNext()) {
                    lineWidth = Math.max(lineWidth, layout.getLineWidth(lines.nextInt()));
                }
                widest = lineWidth;
            }
            if (widest != null) {
                f2 = widest;
            } else {
                f2 = textView.getPaint().measureText(textView.getText().toString());
            }
        } else {
            f2 = textView.getPaint().measureText(textView.getText().toString());
        }
        // paddingLeft holds the bounds width minus both paddings, floored at 0, and caps the text
        // width below. paddingLeft2 is the x at which content starts.
        int paddingLeft = (bounds2.width() - textView.getPaddingLeft()) - textView.getPaddingRight();
        if (paddingLeft < 0) {
            paddingLeft = 0;
        }
        float paddingLeft2 = textView.getPaddingLeft() + bounds2.left;
        if (f2 > paddingLeft) {
            f2 = paddingLeft;
        }
        // The solid part ends 10 dp past the text and is kept inside the bounds; the fade then
        // runs 72 dp further, capped at bounds.right. For example, with density 2, bounds 0 to
        // 1000, 16 px padding on each side and 300 px of text: clamp = 16 + 300 + 20 = 336, and f3
        // = 336 + 144 = 480.
        float clamp = RangesKt.coerceIn(textView.getResources().getDisplayMetrics().density * 10.0f + (paddingLeft2 + f2), f, bounds.right);
        float f3 = clamp + (textView.getResources().getDisplayMetrics().density * 72.0f);
        float f4 = bounds.right;
        if (f3 > f4) {
            f3 = f4;
        }
        // Nothing is drawn for a zero or negative band width, which also keeps f5 from being zero
        // in the division below.
        if (f3 <= f) {
            return;
        }
        float f5 = f3 - f;
        // The middle stop (clamp - f) / f5 marks where the solid colour ends; in the example it is
        // 336 / 480 = 0.7. -16777216 is opaque black (0xFF000000).
        this.gradientPaint.setShader(new LinearGradient(f, 0.0f, f3, 0.0f, new int[]{accentColor, accentColor, -16777216}, new float[]{0.0f, (clamp - f) / f5, 1.0f}, Shader.TileMode.CLAMP));
        canvas.drawRect(f, bounds.top, f3, bounds.bottom, this.gradientPaint);
        // Opaque black at the top and bottom, transparent from 32% to 68% of the height, drawn
        // over the same band.
        this.shadowPaint.setShader(new LinearGradient(0.0f, bounds.top, 0.0f, bounds.bottom, new int[]{-16777216, 0, 0, -16777216}, new float[]{0.0f, 0.32f, 0.68f, 1.0f}, Shader.TileMode.CLAMP));
        canvas.drawRect(f, bounds.top, f3, bounds.bottom, this.shadowPaint);
    }

    @Override // android.graphics.drawable.Drawable
    public final int getOpacity() {
        // -3 is PixelFormat.TRANSLUCENT.
        return -3;
    }

    @Override // android.graphics.drawable.Drawable
    public final void setAlpha(int alpha) {
        this.gradientPaint.setAlpha(alpha);
        this.shadowPaint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override // android.graphics.drawable.Drawable
    public final void setColorFilter(ColorFilter colorFilter) {
        this.gradientPaint.setColorFilter(colorFilter);
        this.shadowPaint.setColorFilter(colorFilter);
        invalidateSelf();
    }
}
