/*
 * Holds a result list together with a timestamp at and a page total, and compares by all three
 * fields.
 */
package app.lordalix.ui;

import java.util.List;

public final class CachedResults {
    public final long at;
    public final List results;
    public final int totalPages;

    /**
     * Argument order is timestamp, page total, list, which differs from the field order.
     */
    public CachedResults(long j, int i, List list) {
        this.at = j;
        this.totalPages = i;
        this.results = list;
    }

    public final boolean equals(Object obj) {
        if (this != obj) {
            if (obj instanceof CachedResults) {
                CachedResults cachedResults = (CachedResults) obj;
                if (this.at == cachedResults.at && this.totalPages == cachedResults.totalPages && this.results.equals(cachedResults.results)) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    /**
     * Combines at, totalPages and results with the usual multiplier of 31; results must be
     * non-null here and in equals.
     */
    public final int hashCode() {
        return this.results.hashCode() + ((Integer.hashCode(this.totalPages) + (Long.hashCode(this.at) * 31)) * 31);
    }

    /**
     * The printed form uses the label "Cached" and "pages" for totalPages.
     */
    public final String toString() {
        long j = this.at;
        int i = this.totalPages;
        List list = this.results;
        StringBuilder sb = new StringBuilder("Cached(at=");
        sb.append(j);
        sb.append(", pages=");
        sb.append(i);
        sb.append(", results=");
        sb.append(list);
        sb.append(")");
        return sb.toString();
    }
}
