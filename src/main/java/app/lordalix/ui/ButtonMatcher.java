/*
 * Tests a Pair item and returns Boolean.TRUE only when the pair's second element is this exact
 * Button, so it can serve as a Kotlin one-argument predicate over (something, Button) pairs.
 */
package app.lordalix.ui;

import android.widget.Button;

import app.lordalix.MainActivity;
import kotlin.Pair;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

import java.util.Set;

public final class ButtonMatcher implements Function1 {
    public final int action;

    public final Button button;

    public ButtonMatcher(Button button, int action) {
        this.action = action;
        this.button = button;
    }

    @Override
    public final Object invoke(Object item) {
        switch (this.action) {
            case 0:
                Set<String> set = MainActivity.contentTypes;
                Intrinsics.checkNotNullParameter((Pair) item, "it");
                // The comparison is by reference, so a different Button with the same text does
                // not match. Every action value runs this same test. An item that is not a Pair
                // fails the cast, and a null item is rejected by the null check.
                return Boolean.valueOf(((Pair) item).getSecond() == this.button);
            case 1:
                Set<String> set2 = MainActivity.contentTypes;
                Intrinsics.checkNotNullParameter((Pair) item, "it");
                return Boolean.valueOf(((Pair) item).getSecond() == this.button);
            case 2:
                Set<String> set3 = MainActivity.contentTypes;
                Intrinsics.checkNotNullParameter((Pair) item, "it");
                return Boolean.valueOf(((Pair) item).getSecond() == this.button);
            default:
                Set<String> set4 = MainActivity.contentTypes;
                Intrinsics.checkNotNullParameter((Pair) item, "it");
                return Boolean.valueOf(((Pair) item).getSecond() == this.button);
        }
    }
}
