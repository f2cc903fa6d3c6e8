/*
 * Immutable record of a group name, an offset and a focus flag, compared and hashed on all three
 * fields.
 */
package app.lordalix.ui;

import kotlin.jvm.internal.Intrinsics;

public final class GroupRestore {
    public final String group;
    public final int offset;
    public final boolean focused;

    /**
     * Parameter order is offset, group, focused, which differs from the field order; group must
     * not be null.
     */
    public GroupRestore(int offset, String group, boolean focused) {
        Intrinsics.checkNotNullParameter(group, "group");
        this.group = group;
        this.offset = offset;
        this.focused = focused;
    }

    @Override
    public final boolean equals(Object other) {
        if (this != other) {
            return (other instanceof GroupRestore) && Intrinsics.areEqual(this.group, ((GroupRestore) other).group) && this.offset == ((GroupRestore) other).offset && this.focused == ((GroupRestore) other).focused;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Example: offset 5 and focused true give (5 + group hash × 31) × 31 + 1231, since
        // Boolean.hashCode(true) is 1231; overflow wraps.
        int hash = (Integer.hashCode(this.offset) + this.group.hashCode() * 31) * 31;
        return Boolean.hashCode(this.focused) + hash;
    }

    @Override
    public final String toString() {
        return "GroupRestore(group=" + this.group + ", offset=" + this.offset + ", focused=" + this.focused + ")";
    }
}
