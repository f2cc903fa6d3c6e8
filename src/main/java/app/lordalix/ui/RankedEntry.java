/*
 * Pairs a ChannelEntry with the keys used to rank it: a group, an order inside that group and a
 * sequence number. priority and sortKey repeat order and sequence under a second name, and
 * equality and hashing use only the entry and the first three keys.
 */
package app.lordalix.ui;

import kotlin.jvm.internal.Intrinsics;

public final class RankedEntry {
    public final ChannelEntry entry;
    public final int group;
    public final int order;
    public final long sequence;
    /** Same value as order: the rank inside a group (SortComparator 9/11). */
    public final int priority;
    /** Same value as sequence: the final tie-break (SortComparator 10/12). */
    public final long sortKey;

    public RankedEntry(ChannelEntry entry, int group, int order, long sequence) {
        Intrinsics.checkNotNullParameter(entry, "entry");
        this.entry = entry;
        this.group = group;
        this.order = order;
        this.sequence = sequence;
        // All fields are final, so priority always equals order and sortKey always equals
        // sequence.
        this.priority = order;
        this.sortKey = sequence;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof RankedEntry)) {
            return false;
        }
        RankedEntry rankedEntry = (RankedEntry) obj;
        if (!Intrinsics.areEqual(this.entry, rankedEntry.entry)) {
            return false;
        }
        // Only entry, group, order and sequence are compared; priority and sortKey always follow
        // from those.
        if (this.group != rankedEntry.group) {
            return false;
        }
        if (this.order != rankedEntry.order) {
            return false;
        }
        return this.sequence == rankedEntry.sequence;
    }

    @Override
    public final int hashCode() {
        // Uses the usual multiply-by-31 chain over the same four fields that equals compares.
        return (((((this.entry.hashCode() * 31) + Integer.hashCode(this.group)) * 31) + Integer.hashCode(this.order)) * 31) + Long.hashCode(this.sequence);
    }

    @Override
    public final String toString() {
        return "Ranked(entry=" + this.entry + ", group=" + this.group + ", order=" + this.order + ", sequence=" + this.sequence + ")";
    }
}
