/*
 * Maps each android.util.JsonToken ordinal to a switch case number: BEGIN_ARRAY gives 1,
 * BEGIN_OBJECT gives 2, and every other token stays 0.
 */
package app.lordalix.ui;

import android.util.JsonToken;

public abstract class JsonTokenSwitchMap {

    public static final int[] $EnumSwitchMapping$0;

    static {
        int[] arr = new int[JsonToken.values().length];
        try {
            arr[JsonToken.BEGIN_ARRAY.ordinal()] = 1;
        } catch (NoSuchFieldError unused_ex) {}
        try {
            arr[JsonToken.BEGIN_OBJECT.ordinal()] = 2;
        } catch (NoSuchFieldError unused_ex2) {}
        $EnumSwitchMapping$0 = arr;
    }
}
