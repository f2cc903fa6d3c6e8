package app.lordalix.ui;

import android.widget.FrameLayout;

import app.lordalix.MainActivity;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Handles a PIN entered for a locked category list. It acts only while the activity still matches
 * the state this callback captured.
 */
public final class PinUnlockCallback implements j1.l_2 {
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
    public final Object a(Object obj) {
        String pin = (String) obj;
        Set set = MainActivity.contentTypes;
        k1.Intrinsics.e(pin, "pin");
        MainActivity mainActivity = this.activity;
        // If loading is in progress, the EPG flag is off, or the source, content type or reset
        // count has changed, the PIN is dropped silently.
        if (!mainActivity.isLoading2 && mainActivity.isEpgAvailable && k1.Intrinsics.a(mainActivity.currentSource, this.source) && k1.Intrinsics.a(mainActivity.contentType2, this.key) && this.generation == mainActivity.resetCount) {
            PinManager appSettings = mainActivity.appSettings;
            if (appSettings == null) {
                k1.Intrinsics.g("appSettings");
                throw null;
            }
            Variant s = appSettings.verifyPin(pin);
            if (s == Variant.SUCCESS) {
                mainActivity.showCategoryPicker(this.source, this.items, this.extras, true, this.container);
            } else {
                mainActivity.showPinError(s);
            }
        }
        return X0.Unit.a;
    }
}
