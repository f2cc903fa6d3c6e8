/*
 * Wraps a method reference as a Kotlin two-argument function: calling it with two Strings forwards
 * them to movieUrl on the bound XtreamClient receiver and returns that String.
 */
package app.lordalix.ui;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;

public final class BinaryFunctionAdapter extends kotlin.jvm.internal.FunctionReferenceImpl implements Function2 {
    public BinaryFunctionAdapter(int arity, Object receiver, Class owner, String name, String signature) {
        super(arity, receiver, owner, name, signature, 0);
    }

    public final String invoke(String str, String str2) {
        Intrinsics.checkNotNullParameter(str, "p0");
        Intrinsics.checkNotNullParameter(str2, "p1");
        // The receiver must be an XtreamClient, or this cast throws ClassCastException.
        return ((XtreamClient) this.receiver).movieUrl(str, str2);
    }

    /** Function2's invoke: both arguments are Strings. */
    @Override
    public final Object invoke(Object p0, Object p1) {
        return invoke((String) p0, (String) p1);
    }
}
