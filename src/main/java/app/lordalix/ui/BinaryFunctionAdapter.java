package app.lordalix.ui;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;

/**
 * Reference to XtreamClient.movieUrl. The receiver in j must be an XtreamClient, and both
 * arguments must be non-null.
 */
public final class BinaryFunctionAdapter extends k1.d_2 implements Function2<String, String, String> {
    public BinaryFunctionAdapter(int arity, Object receiver, Class owner, String name, String signature) {
        super(arity, receiver, owner, name, signature);
    }

    @Override
    public final String invoke(String str, String str2) {
        Intrinsics.checkNotNullParameter(str, "p0");
        Intrinsics.checkNotNullParameter(str2, "p1");
        return ((XtreamClient) this.j).movieUrl(str, str2);
    }
}
