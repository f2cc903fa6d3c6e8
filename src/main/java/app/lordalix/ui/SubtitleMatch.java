/*
 * Value object for one subtitle result, holding a URL, a name and a language; equality compares
 * all three with null-safe checks.
 */
package app.lordalix.ui;

import app.audio.ResultFormatter;

import kotlin.jvm.internal.Intrinsics;

public final class SubtitleMatch {
    public final String url;
    public final String name;
    public final String language;

    public SubtitleMatch(String url, String name, String language) {
        this.url = url;
        this.name = name;
        this.language = language;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof SubtitleMatch)) return false;
        SubtitleMatch otherSubtitleMatch = (SubtitleMatch) other;
        if (!Intrinsics.areEqual(this.url, otherSubtitleMatch.url)) return false;
        if (!Intrinsics.areEqual(this.name, otherSubtitleMatch.name)) return false;
        if (!Intrinsics.areEqual(this.language, otherSubtitleMatch.language)) return false;
        return true;
    }

    @Override
    public final int hashCode() {
        // url and language are dereferenced directly, so hashCode needs both to be non-null even
        // though equals accepts nulls; name is folded in through ResultFormatter.combineHash.
        int result = ResultFormatter.combineHash(this.url.hashCode() * 31, 31, this.name);
        return this.language.hashCode() + result;
    }

    @Override
    public final String toString() {
        return "Match(url=" + this.url + ", name=" + this.name + ", language=" + this.language + ")";
    }
}
