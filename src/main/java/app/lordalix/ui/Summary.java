/*
 * Value holding a present flag, a count, an optional update time and a groups list, with equals,
 * hashCode and toString over all four. equals compares updated and groups null-safely, but
 * hashCode calls groups.hashCode directly, so hashing needs groups non-null. Hash trace:
 * ((hash(present)·31 + count)·31 + hash(updated or 0))·31 + hash(groups).
 */
package app.lordalix.ui;

import java.util.List;
import kotlin.jvm.internal.Intrinsics;

public final class Summary {
    public final boolean present;
    public final int count;
    public final Long updated;
    public final Object groups;

    public final boolean equals(Object object) {
        if (this != object) {
            if (object instanceof Summary) {
                Summary summary = (Summary) object;
                return this.present == summary.present && this.count == summary.count && Intrinsics.areEqual(this.updated, summary.updated) && Intrinsics.areEqual(this.groups, summary.groups);
            }

            return false;
        }

        return true;
    }

    public final int hashCode() {
        return this.groups.hashCode() + ((((Boolean.hashCode(this.present)) * 31 + this.count) * 31 + (this.updated == null ? 0 : this.updated.hashCode())) * 31);
    }

    public final String toString() {
        return "Summary(present=" + this.present + ", count=" + this.count + ", updated=" + this.updated + ", groups=" + this.groups + ")";
    }

    public Summary(boolean present, int count, Long updated, List groups) {
        this.present = present;
        this.count = count;
        this.updated = updated;
        this.groups = groups;
    }
}
