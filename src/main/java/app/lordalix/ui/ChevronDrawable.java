/*
 * Draws a downward-pointing V, stroked in a fixed grey with round caps and joins and scaled to the
 * drawable's current bounds. Stroke width and proportions are recomputed on every draw from the
 * bounds width; size only sets the intrinsic width and height.
 */
package app.lordalix.ui;

import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.RangesKt;

public final class ChevronDrawable extends Drawable {
    public final int size;
    public final Paint strokePaint;

    public ChevronDrawable(int i) {
        this.size = i;
        // Flag 1 is Paint.ANTI_ALIAS_FLAG.
        Paint paint = new Paint(1);
        paint.setColor(Color.rgb(160, 160, 168));
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        this.strokePaint = paint;
    }

    @Override // android.graphics.drawable.Drawable
    public final void draw(Canvas canvas) {
        Intrinsics.checkNotNullParameter(canvas, "canvas");
        Rect bounds = getBounds();
        Intrinsics.checkNotNullExpressionValue(bounds, "getBounds(...)");
        float fWidth = bounds.width();
        Paint paint = this.strokePaint;
        // The base width is 11% of the bounds width, e.g. 2.2 for width 20, before RangesKt.coerceIn with
        // 1.2 and 2.2.
        paint.setStrokeWidth(RangesKt.coerceIn(0.11f * fWidth, 1.2f, 2.2f));
        // The V is 32% of the width tall and centered vertically: width 20 and height 40 give 6.4
        // tall, starting 16.8 below bounds.top.
        float f = 0.32f * fWidth;
        float fHeight = ((bounds.height() - f) / 2.0f) + bounds.top;
        // Each arm starts 18% of the width in from its side and meets at the horizontal center;
        // width 20 gives x offsets 3.6, 10 and 16.4.
        float f2 = 0.18f * fWidth;
        Path path = new Path();
        path.moveTo(bounds.left + f2, fHeight);
        path.lineTo((fWidth / 2) + bounds.left, fHeight + f);
        path.lineTo(bounds.right - f2, fHeight);
        canvas.drawPath(path, paint);
    }

    @Override // android.graphics.drawable.Drawable
    public final int getIntrinsicHeight() {
        return this.size;
    }

    @Override // android.graphics.drawable.Drawable
    public final int getIntrinsicWidth() {
        return this.size;
    }

    @Override // android.graphics.drawable.Drawable
    public final int getOpacity() {
        // -3 is PixelFormat.TRANSLUCENT, since only the stroke is painted.
        return -3;
    }

    @Override // android.graphics.drawable.Drawable
    public final void setAlpha(int i) {
        this.strokePaint.setAlpha(i);
    }

    @Override // android.graphics.drawable.Drawable
    public final void setColorFilter(ColorFilter colorFilter) {
        this.strokePaint.setColorFilter(colorFilter);
    }

    @Override // android.graphics.drawable.Drawable
    public final void setTintList(ColorStateList colorStateList) {
        invalidateSelf();
    }
}
