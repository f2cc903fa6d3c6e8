/*
 * Receives a map of search hits and reposts it to SearchPage's main handler as a DispatchRunnable
 * of kind 2, carrying the index and key fixed at construction. Delivery therefore happens on a
 * later turn of that handler, not inside invoke.
 */
package app.lordalix.ui;

import java.util.Map;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public final class HitsCallback implements Function1 {
    public final SearchPage owner;
    public final int index;
    public final String key;
    @Override
    public Object invoke(Object value) {
        Map hits = (Map) value;
        int index = this.index;
        SearchPage owner = this.owner;
        String key = this.key;
        Intrinsics.checkNotNullParameter(hits, "hits");
        owner.mainHandler.post(new DispatchRunnable(index, owner, hits, key, 2));
        return Unit.INSTANCE;
    }
    public HitsCallback(int index, SearchPage owner, String key) {
        this.owner = owner;
        this.index = index;
        this.key = key;
    }
}
