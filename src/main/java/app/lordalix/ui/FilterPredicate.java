/*
 * One-argument predicate over ChannelEntry that forwards to MainActivity.shouldShowChannel with
 * the source, owner, query, categories and hidden set fixed at construction. The super call only
 * records function-reference metadata (arity 1, plus the canShow name and signature), which invoke
 * does not use.
 */
package app.lordalix.ui;

import app.lordalix.MainActivity;
import kotlin.jvm.internal.Intrinsics;

import java.util.Set;

public final class FilterPredicate extends kotlin.jvm.internal.FunctionReferenceImpl implements kotlin.jvm.functions.Function1 {
    public final int variant;
    public final Set categories;
    public final Set hidden;
    public final MainActivity owner;
    public final String query;
    public final CacheKey source;

    public FilterPredicate(Set categories, Set hidden, MainActivity owner, String query, CacheKey source, int variant) {
        super(1, kotlin.jvm.internal.Intrinsics.Kotlin.class, "canShow", "myListData$canShow(Ljava/util/Set;Ljava/util/Set;Lapp/lordalix/MainActivity;Ljava/lang/String;Lapp/lordalix/Source;Lapp/lordalix/Entry;)Z", 0);
        this.variant = variant;
        this.categories = categories;
        this.hidden = hidden;
        this.owner = owner;
        this.query = query;
        this.source = source;
    }

    @Override
    public final Object invoke(Object obj) {
        // A non-ChannelEntry argument fails the cast, and a null one fails checkNotNullParameter;
        // both happen before any filtering.
        ChannelEntry entry = (ChannelEntry) obj;
        Intrinsics.checkNotNullParameter(entry, "p0");
        return Boolean.valueOf(MainActivity.shouldShowChannel(entry, this.source, this.owner, this.query, this.categories, this.hidden));
    }
}
