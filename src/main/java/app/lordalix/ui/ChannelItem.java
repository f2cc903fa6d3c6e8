/*
 * Value type for one list row, equal to another only when both key and name match.
 */
package app.lordalix.ui;

public final class ChannelItem {
    public final String key;
    public final String name;

    public ChannelItem(String key, String name) {
        this.key = key;
        this.name = name;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ChannelItem)) {
            return false;
        }
        ChannelItem channelItem = (ChannelItem) obj;
        if (!kotlin.jvm.internal.Intrinsics.areEqual(this.key, channelItem.key)) {
            return false;
        }
        return kotlin.jvm.internal.Intrinsics.areEqual(this.name, channelItem.name);
    }

    /**
     * Combines the fields as 31 * key hash + name hash. Unlike equals, it calls hashCode on both
     * fields directly, so key and name must be non-null here.
     */
    public final int hashCode() {
        return this.name.hashCode() + (this.key.hashCode() * 31);
    }

    public final String toString() {
        return "Item(key=" + this.key + ", name=" + this.name + ")";
    }
}
