/*
 * Delivers a loaded bitmap to the owning task's poster view, but only while the task's startedAt
 * still equals the version captured when this callback was created.
 */
package app.lordalix.ui;

import android.graphics.Bitmap;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
public final class BitmapCallback implements Function1 {
    public final PrefetchTask holder;
    public final long requestVersion;

    public BitmapCallback(PrefetchTask holder, long requestVersion) {
        this.holder = holder;
        this.requestVersion = requestVersion;
    }

    @Override
    public final Object invoke(Object bitmap) {
        Bitmap bmp = (Bitmap) bitmap;
        PrefetchTask task = this.holder;
        // If startedAt no longer matches, the bitmap belongs to an older request and is dropped
        // instead of overwriting the poster.
        if (task.startedAt == this.requestVersion) {
            task.owner.poster.setImageBitmap(bmp);
        }
        return Unit.INSTANCE;
    }
}
