/*
 * Routes UI callbacks to MainActivity, with behaviour chosen by the kind fixed at construction.
 * Each invoke casts its argument to the type that kind expects: a ChannelEntry for kind 0 and the
 * default branch, a String key for kinds 1, 3 and 4, and an Integer key code for kind 2. Kinds 0
 * through 4 return Unit, while the default branch returns whatever handleEntry returns. An
 * argument of the wrong type for the kind fails with ClassCastException before any activity method
 * runs.
 */
package app.lordalix.ui;

import android.view.KeyEvent;

import app.lordalix.MainActivity;

import java.util.Set;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class ActionHandler implements Function1 {
    public final MainActivity activity;
    public final int kind;
    @Override
    public Object invoke(Object value) {
        Unit unit = Unit.INSTANCE;
        MainActivity activity = this.activity;
        switch (kind) {
            case 0 -> {
                ChannelEntry entry = (ChannelEntry) value;
                Set contentTypes = MainActivity.contentTypes;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(entry, "entry");
                // The entry is passed to checkParentalLock rather than opened directly.
                activity.checkParentalLock((ChannelEntry) entry);
                return unit;
            }
            case 1 -> {
                String key = (String) value;
                Set contentTypes = MainActivity.contentTypes;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(key, "key");
                // Category taps are ignored while isLoading2 is set, so a selection cannot start
                // during a load.
                if ( ! (activity.isLoading2)) activity.selectCategory(key);
                return unit;
            }
            case 2 -> {
                int key = (Integer) value;
                Set contentTypes = MainActivity.contentTypes;
                // Simulates a full key press by sending a down event and then an up event for the
                // same code, so handlers that act on either edge both fire.
                activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, (int) key));
                activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, (int) key));
                return unit;
            }
            case 3 -> {
                String value2 = (String) value;
                Set contentTypes = MainActivity.contentTypes;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(value2, "it");
                activity.selectedCategory = (String) value2;
                return unit;
            }
            case 4 -> {
                String key = (String) value;
                Set contentTypes = MainActivity.contentTypes;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(key, "key");
                // The settings key calls selectCategory only once a current source exists and does
                // nothing while currentSource is null. Every other key goes to openCategory
                // instead.
                switch (key) {
                    case "settings" -> {
                        if (activity.currentSource != null) { activity.selectCategory(key);}
                    }
                    default -> activity.openCategory(key);
                }
                return unit;
            }
            default -> {
                ChannelEntry entry = (ChannelEntry) value;
                Set contentTypes = MainActivity.contentTypes;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(entry, "it");
                return activity.handleEntry(entry);
            }
        }
    }
    public ActionHandler(MainActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }
}
