package app.lordalix.ui;

import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * Every mode does the same thing: it shows the received bitmap in the image view. Only the label
 * passed alongside the value differs.
 */
public final class BitmapSetter implements j1.l_2 {
    public final int mode;
    public final ImageView imageView;

    public BitmapSetter(ImageView imageView, int mode) {
        this.mode = mode;
        this.imageView = imageView;
    }

    @Override
    public final Object a(Object obj) {
        switch (mode) {
        case 0:
            Bitmap bitmap = (Bitmap) obj;
            k1.f_2.e(bitmap, "bitmap");
            // ImageView must be touched on the UI thread, so this callback has to be delivered
            // there.
            imageView.setImageBitmap(bitmap);
            return X0.g_2.a;
        case 1:
            Bitmap bitmap2 = (Bitmap) obj;
            k1.f_2.e(bitmap2, "it");
            imageView.setImageBitmap(bitmap2);
            return X0.g_2.a;
        default:
            Bitmap bitmap3 = (Bitmap) obj;
            k1.f_2.e(bitmap3, "it");
            imageView.setImageBitmap(bitmap3);
            return X0.g_2.a;
        }
    }
}
