/*
 * Value record of one subtitle download: link, file name, remaining daily count and reset time,
 * with field-by-field equality.
 */
package app.lordalix.ui;

import kotlin.jvm.internal.Intrinsics;

public final class Download {
    public final String fileName;
    public final String link;
    public final int remaining;
    public final String resetTime;

    /**
     * The constructor takes remaining first, then link, file name and reset time. ActionTask
     * leaves out its quota note when remaining is negative.
     */
    public Download(int i, String str, String str2, String str3) {
        this.link = str;
        this.fileName = str2;
        this.remaining = i;
        this.resetTime = str3;
    }

    /**
     * Compares link, fileName, remaining and resetTime, and tolerates null strings through
     * Intrinsics.areEqual.
     */
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Download)) {
            return false;
        }
        Download download = (Download) obj;
        if (!Intrinsics.areEqual(this.link, download.link)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.fileName, download.fileName)) {
            return false;
        }
        if (this.remaining != download.remaining) {
            return false;
        }
        return Intrinsics.areEqual(this.resetTime, download.resetTime);
    }

    /**
     * Calls hashCode on each string, so all three must be non-null here even though equals accepts
     * nulls.
     */
    public final int hashCode() {
        return this.resetTime.hashCode() + ((Integer.hashCode(this.remaining) + ((this.fileName.hashCode() + (this.link.hashCode() * 31)) * 31)) * 31);
    }

    public final String toString() {
        String str = this.link;
        String str2 = this.fileName;
        int i = this.remaining;
        String str3 = this.resetTime;
        StringBuilder sb = new StringBuilder("Download(link=");
        sb.append(str);
        sb.append(", fileName=");
        sb.append(str2);
        sb.append(", remaining=");
        sb.append(i);
        sb.append(", resetTime=");
        sb.append(str3);
        sb.append(")");
        return sb.toString();
    }
}
