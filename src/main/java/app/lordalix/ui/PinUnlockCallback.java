/*
 * Receives an entered PIN and checks it with appSettings.verifyPin, but only if the activity is
 * not loading and still shows the same source and content type at the same reset count. Success
 * opens showCategoryPicker with the stored items, extras, container and true; any other PinResult
 * goes to showPinError.
 */
package app.lordalix.ui;

import android.widget.FrameLayout;

import app.lordalix.MainActivity;

import java.util.List;
import java.util.Map;
import java.util.Set;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public final class PinUnlockCallback implements Function1 {
    public final Map extras;
    public final List items;
    public final int generation;
    public final String key;
    public final MainActivity activity;
    public final CacheKey source;
    public final FrameLayout container;

    public PinUnlockCallback(MainActivity mainActivity, CacheKey cacheKey, String str, int i2, List list, Map map, FrameLayout frameLayout) {
        this.activity = mainActivity;
        this.source = cacheKey;
        this.key = str;
        this.generation = i2;
        this.items = list;
        this.extras = map;
        this.container = frameLayout;
    }

    @Override
    public final Object invoke(Object obj) {
        String pin = (String) obj;
        Set set = MainActivity.contentTypes;
        Intrinsics.checkNotNullParameter(pin, "pin");
        MainActivity mainActivity = this.activity;
        // A stale or loading state drops the PIN silently, without verifying it.
        if (!mainActivity.isLoading2 && mainActivity.isEpgAvailable && Intrinsics.areEqual(mainActivity.currentSource, this.source) && Intrinsics.areEqual(mainActivity.contentType2, this.key) && this.generation == mainActivity.resetCount) {
            PinManager appSettings = mainActivity.appSettings;
            if (appSettings == null) {
                Intrinsics.throwUninitializedPropertyAccessException("appSettings");
                throw null;
            }
            PinResult s = appSettings.verifyPin(pin);
            if (s == PinResult.SUCCESS) {
                mainActivity.showCategoryPicker(this.source, this.items, this.extras, true, this.container);
            } else {
                mainActivity.showPinError(s);
            }
        }
        // The outcome is shown on screen only; the return value is always Unit.
        return Unit.INSTANCE;
    }
}
