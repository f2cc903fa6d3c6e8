/*
 * Collects channel entries into a bounded priority queue. An entry is added only if it passes the
 * filter and its id has not been seen before. Whenever the queue grows past limit, its head is
 * removed. With an ascending order and limit 2, adding 5, 1 and 7 leaves [5, 7].
 */
package app.lordalix.ui;

import java.util.HashSet;
import java.util.PriorityQueue;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.Unit;

public final class TopEntriesCollector implements Function1 {
    /**
     * Must return a Boolean; the result is unboxed directly.
     */
    public final Function1 filter;
    /**
     * Ids stay here even after their entries are removed from the queue, so a later entry with the
     * same id is still rejected.
     */
    public final HashSet seenKeys;
    public final PriorityQueue topEntries;
    public final int limit;

    public TopEntriesCollector(Function1 filter, HashSet seenKeys, PriorityQueue topEntries, int limit) {
        this.filter = filter;
        this.seenKeys = seenKeys;
        this.topEntries = topEntries;
        this.limit = limit;
    }

    @Override
    public final Object invoke(Object obj) {
        ChannelEntry entry = (ChannelEntry) obj;
        Intrinsics.checkNotNullParameter(entry, "entry");
        // && short-circuits, so an entry that fails the filter does not mark its id as seen.
        if (((Boolean) this.filter.invoke(entry)).booleanValue() && this.seenKeys.add(entry.id)) {
            this.topEntries.add(entry);
            // Removes one element per add, so the size never exceeds limit; with limit 0 every
            // added entry is removed at once.
            if (this.topEntries.size() > this.limit) {
                this.topEntries.poll();
            }
        }
        return Unit.INSTANCE;
    }
}
