/*
 * Kotlin one-argument callback that takes a Bitmap, shows it in the held ImageView and returns
 * Unit.
 */
package app.lordalix.ui;

import android.graphics.Bitmap;
import android.widget.ImageView;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public final class BitmapSetter implements Function1 {
    public final int mode;
    public final ImageView imageView;

    public BitmapSetter(ImageView imageView, int mode) {
        this.mode = mode;
        this.imageView = imageView;
    }

    @Override
    public final Object invoke(Object obj) {
        // All modes do the same work; the mode only changes the parameter name reported when the
        // argument is null: "bitmap" for mode 0, "it" for any other value.
        switch (mode) {
        case 0:
            Bitmap bitmap = (Bitmap) obj;
            // A null bitmap throws here, before the ImageView is touched, so the view keeps its
            // previous image.
            Intrinsics.checkNotNullParameter(bitmap, "bitmap");
            imageView.setImageBitmap(bitmap);
            return Unit.INSTANCE;
        case 1:
            Bitmap bitmap2 = (Bitmap) obj;
            Intrinsics.checkNotNullParameter(bitmap2, "it");
            imageView.setImageBitmap(bitmap2);
            return Unit.INSTANCE;
        default:
            Bitmap bitmap3 = (Bitmap) obj;
            Intrinsics.checkNotNullParameter(bitmap3, "it");
            imageView.setImageBitmap(bitmap3);
            return Unit.INSTANCE;
        }
    }
}
