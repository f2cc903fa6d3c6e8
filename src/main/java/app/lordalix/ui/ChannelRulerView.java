/*
 * Draws a header row for a channel guide: a fixed label at the left and six time labels spaced
 * evenly across the timeline area, whose left edge comes from the dialog.
 */
package app.lordalix.ui;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import kotlin.jvm.internal.Intrinsics;

public final class ChannelRulerView extends View {
    public final ChannelDialog layout;
    public final Paint labelPaint;

    public ChannelRulerView(ChannelDialog epgDialog) {
        super(epgDialog.activity);
        this.layout = epgDialog;
        Paint paint = new Paint(1);
        paint.setTextSize(epgDialog.dp(14));
        paint.setColor(-3355444);
        this.labelPaint = paint;
    }

    @Override
    public final void onDraw(Canvas canvas) {
        Intrinsics.checkNotNullParameter(canvas, "canvas");
        int width = getWidth();
        ChannelDialog epgDialog = this.layout;
        float timelineOffset = ChannelDialog.timelineOffset(epgDialog, width);
        // The timeline width after the offset is split into six equal columns; with width 1000 and
        // offset 200, each column is 800 / 6 ≈ 133.3 px.
        float width2 = (getWidth() - timelineOffset) / 6.0f;
        float dp = epgDialog.dp(8);
        // The text baseline sits at 70% of the view height.
        float height = getHeight() * 0.7f;
        Paint paint = this.labelPaint;
        canvas.drawText("CHANNEL", dp, height, paint);
        // One time label per column of the timeline.
        for (int i = 0; i < 6; i++) {
            canvas.drawText(ChannelDialog.formatTime(epgDialog, epgDialog.windowStart + (i * 1800)), (i * width2) + timelineOffset + epgDialog.dp(6), getHeight() * 0.7f, paint);
        }
    }
}
