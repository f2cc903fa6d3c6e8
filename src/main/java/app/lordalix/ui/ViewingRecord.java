/*
 * An immutable value that pairs a ChannelEntry with a long time value, a month string and an int
 * count. equals, hashCode and toString all use the four fields, so records with equal values match
 * in sets and as map keys.
 */
package app.lordalix.ui;

public final class ViewingRecord {
    public final ChannelEntry entry;
    public final long lastPlayed;
    public final String month;
    public final int monthlyPlays;

    public ViewingRecord(ChannelEntry channel, long l, String string, int n) {
        this.entry = channel;
        this.lastPlayed = l;
        this.month = string;
        this.monthlyPlays = n;
    }

    @Override
    public final boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (!(object instanceof ViewingRecord)) {
            return false;
        }
        object = (ViewingRecord)object;
        // entry and month are compared with areEqual, which accepts null; the two numbers are
        // compared directly.
        if (!kotlin.jvm.internal.Intrinsics.areEqual(this.entry, ((ViewingRecord)object).entry)) {
            return false;
        }
        if (this.lastPlayed != ((ViewingRecord)object).lastPlayed) {
            return false;
        }
        if (!kotlin.jvm.internal.Intrinsics.areEqual(this.month, ((ViewingRecord)object).month)) {
            return false;
        }
        return this.monthlyPlays == ((ViewingRecord)object).monthlyPlays;
    }

    @Override
    public final int hashCode() {
        // Calls hashCode on entry and month directly, so unlike equals it needs both to be
        // non-null; the result is ((entry·31 + lastPlayed hash)·31 + month hash)·31 + monthlyPlays
        // hash.
        int n = this.entry.hashCode();
        n = Long.hashCode(this.lastPlayed) + n * 31;
        int n2 = this.month.hashCode();
        return Integer.hashCode(this.monthlyPlays) + (n * 31 + n2) * 31;
    }

    @Override
    public final String toString() {
        // The label reads Viewing, not the class name.
        return "Viewing(entry=" + this.entry + ", lastPlayed=" + this.lastPlayed + ", month=" + this.month + ", monthlyPlays=" + this.monthlyPlays + ')';
    }
}
