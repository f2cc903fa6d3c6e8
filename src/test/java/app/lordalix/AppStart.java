package app.lordalix;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;

/**
 * The start command (README): starts the stand-ins of stubs/ and the device's decoders, launches
 * MainActivity the way the launcher does, lets it run for a while, saves a picture of the screen
 * to target/screen.png and prints the view tree.
 * Not part of the test run (its name doesn't match surefire's patterns); run with -Dtest=AppStart.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h540dp-land-xhdpi")
public class AppStart {
    @Test
    public void start() throws Exception {
        StandIns.start();
        TestDevice.registerDecoders();
        TestDevice.connectNetwork();
        TestKeyStore.register();
        System.out.println("Xtream stand-in: " + StandIns.xtreamUrl() + " (user demo, password demo)");
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName("app.lordalix", MainActivity.class.getName());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        long seconds = Long.getLong("start.seconds", 5);
        for (long i = 0; i < seconds * 10; i++) {
            ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
            Thread.sleep(100);
        }
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        StringBuilder tree = new StringBuilder();
        print(decor, 0, tree);
        System.out.println(tree);
        System.out.println("screen saved to target/screen.png");
    }

    /** Prints the visible view tree, one view a line with its tag and text (also used by tests' diagnostics). */
    static void print(View view, int depth, StringBuilder out) {
        if (view.getVisibility() == View.GONE) return;
        out.append("  ".repeat(depth)).append(view.getClass().getSimpleName());
        if (view.getTag() != null) out.append(" tag=").append(view.getTag());
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(" \"").append(((TextView) view).getText()).append('"');
        }
        out.append('\n');
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) print(group.getChildAt(i), depth + 1, out);
        }
    }
}
