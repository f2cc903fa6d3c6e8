/*
 * Exposes System.currentTimeMillis as a no-argument Kotlin function, so code expecting a Function0
 * clock gets wall-clock time.
 */
package app.lordalix.ui;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.FunctionReferenceImpl;

public final class CurrentTimeSupplier extends FunctionReferenceImpl implements Function0 {
    public static final CurrentTimeSupplier CURRENT_TIME = new CurrentTimeSupplier(0, System.class, "currentTimeMillis", "currentTimeMillis()J");

    public CurrentTimeSupplier(int arity, Class owner, String name, String signature) {
        super(arity, owner, name, signature, 0);
    }

    @Override
    public final Object invoke() {
        // The millisecond count is boxed because Function0 returns Object.
        return Long.valueOf(System.currentTimeMillis());
    }
}
