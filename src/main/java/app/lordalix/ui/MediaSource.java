/*
 * Holds a direct media URL. Equality and hash code follow the URL alone, so instances with the
 * same URL compare equal and hash alike.
 */
package app.lordalix.ui;

import kotlin.jvm.internal.Intrinsics;

public final class MediaSource {
    public final String url;

    public MediaSource(String url) {
        this.url = url;
    }

    @Override public final boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof MediaSource)) return false;
        return Intrinsics.areEqual(this.url, ((MediaSource) o).url);
    }

    @Override public final int hashCode() {
        return this.url.hashCode();
    }

    @Override public final String toString() {
        return "Media(url=" + this.url + ")";
    }
}
