/*
 * Immutable value for one schedule slot: a start, an end and an optional programme entry. equals
 * and hashCode compare all three, so two cells with equal times but different programmes are
 * different keys.
 */
package app.lordalix.ui;

import kotlin.jvm.internal.Intrinsics;

public final class ScheduleCell {
    public final long end;
       public final IndexEntry programme;

       @Override
       public final String toString() {
           return "Cell(start=" + this.start + ", end=" + this.end + ", programme=" + this.programme + ")";
       }

       @Override
       public final int hashCode() {
           // A null programme adds 0. For example, start 5, end 10 and no programme give
           // (5·31+10)·31 = 5115, since Long.hashCode of a small positive value is the value
           // itself.
           return ((Long.hashCode(this.start) * 31 + Long.hashCode(this.end)) * 31) + (this.programme == null ? 0 : this.programme.hashCode());
       }

       @Override
       public final boolean equals(Object other) {
           if (this == other) {
               return true;
           }
           if (!(other instanceof ScheduleCell)) {
               return false;
           }
           if (this.start != ((ScheduleCell) other).start) {
               return false;
           }
           if (this.end != ((ScheduleCell) other).end) {
               return false;
           }
           if (!Intrinsics.areEqual(this.programme, ((ScheduleCell) other).programme)) {
               return false;
           }
           return true;
       }

    public final long start;

    public ScheduleCell(long start, long end, IndexEntry programme) {
        this.start = start;
        this.end = end;
        this.programme = programme;
    }

}
