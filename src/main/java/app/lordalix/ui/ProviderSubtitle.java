/*
 * Value pair of a subtitle URL and an optional language, with equality and hashing over both
 * fields. Either field may be null.
 */
package app.lordalix.ui;

import kotlin.jvm.internal.Intrinsics;

public final class ProviderSubtitle {
    public final String url;
    public final String language;

    public ProviderSubtitle(String url, String language) {
        this.url = url;
        this.language = language;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ProviderSubtitle)) {
            return false;
        }
        ProviderSubtitle providerSubtitle = (ProviderSubtitle) obj;
        if (!Intrinsics.areEqual(this.url, providerSubtitle.url)) {
            return false;
        }
        return Intrinsics.areEqual(this.language, providerSubtitle.language);
    }

    @Override
    public final int hashCode() {
        // Null fields count as 0, so an instance with both fields null hashes to 0, and equal
        // instances always hash the same.
        return (this.language == null ? 0 : this.language.hashCode()) + ((this.url == null ? 0 : this.url.hashCode()) * 31);
    }

    @Override
    public final String toString() {
        return "ProviderSubtitle(url=" + this.url + ", language=" + this.language + ")";
    }
}
