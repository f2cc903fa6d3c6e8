package app.lordalix;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** Starts the app as the launcher does, against the stand-ins, and waits on it as a user would. */
public final class AppRun {
    private AppRun() {
    }

    /** Stand-ins up, the device's decoders registered, MainActivity launched and resumed. */
    public static ActivityController<MainActivity> launch() throws Exception {
        StandIns.start();
        TestDevice.registerDecoders();
        TestDevice.connectNetwork();
        TestKeyStore.register();
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName("app.lordalix", MainActivity.class.getName());
        return Robolectric.buildActivity(MainActivity.class, intent).setup();
    }

    /** Runs the main looper (and lets the app's threads and the stand-ins work) until the condition holds. */
    public static void waitUntil(String what, long timeoutMs, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
            step();
        }
    }

    /** Lets the app run for a while. */
    public static void run(long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) step();
    }

    private static void step() {
        ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    public static <T extends View> T byTag(Activity activity, Object tag) {
        return activity.getWindow().getDecorView().findViewWithTag(tag);
    }
}
