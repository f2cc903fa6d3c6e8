package app.lordalix.ui;

import android.graphics.Bitmap;

public final class BitmapCallback implements j1.l_2 {
    public final PrefetchTask holder;
    public final long requestVersion;

    public BitmapCallback(PrefetchTask holder, long requestVersion) {
        this.holder = holder;
        this.requestVersion = requestVersion;
    }

    @Override
    public final Object a(Object bitmap) {
        Bitmap bmp = (Bitmap) bitmap;
        PrefetchTask task = this.holder;
        // startedAt acts as a version stamp. A bitmap that arrives after the task has restarted is
        // dropped, so it cannot replace a newer image.
        if (task.startedAt == this.requestVersion) {
            task.owner.imageView.setImageBitmap(bmp);
        }
        return X0.g_2.a;
    }
}
