/*
 * Value type for a download's id, record, state and percent, with equality over all four.
 */
package app.lordalix.ui;

import kotlin.jvm.internal.Intrinsics;

public final class DownloadStatus {
    public final String id;
    public final OfflineRecord record;
    public final int state;
    public final float percent;

    public DownloadStatus(String id, OfflineRecord record, int state, float percent) {
        this.id = id;
        this.record = record;
        this.state = state;
        this.percent = percent;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof DownloadStatus)) {
            return false;
        }
        DownloadStatus other = (DownloadStatus) obj;
        if (!Intrinsics.areEqual(this.id, other.id)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.record, other.record)) {
            return false;
        }
        if (this.state != other.state) {
            return false;
        }
        // Float.compare treats NaN as equal to NaN and 0.0 as different from -0.0. This matches
        // Float.hashCode, so equal objects hash alike.
        return Float.compare(this.percent, other.percent) == 0;
    }

    public final int hashCode() {
        // Folds the fields in the order id, record, state, percent, multiplying by 31 between each
        // step. id and record must be non-null.
        return Float.hashCode(this.percent) + ((Integer.hashCode(this.state) + ((this.record.hashCode() + (this.id.hashCode() * 31)) * 31)) * 31);
    }

    public final String toString() {
        return "Status(id=" + this.id + ", record=" + this.record + ", state=" + this.state + ", percent=" + this.percent + ")";
    }
}
