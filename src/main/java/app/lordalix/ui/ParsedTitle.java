/*
 * Immutable value holding a title with an optional year, season and episode, compared by value.
 */
package app.lordalix.ui;

public final class ParsedTitle {
    public final String title;
    public final Integer year;
    public final Integer season;
    public final Integer episode;

    public ParsedTitle(String title, Integer num, Integer num2, Integer num3) {
        // Only the title must be non-null; the three numbers may be null, meaning absent.
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(title, "title");
        this.title = title;
        this.year = num;
        this.season = num2;
        this.episode = num3;
    }

    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof ParsedTitle)) {
            return false;
        }
        ParsedTitle parsedTitle = (ParsedTitle) other;
        // Two instances are equal when all four fields match, with null equal only to null.
        return kotlin.jvm.internal.Intrinsics.areEqual(this.title, parsedTitle.title) && kotlin.jvm.internal.Intrinsics.areEqual(this.year, parsedTitle.year) && kotlin.jvm.internal.Intrinsics.areEqual(this.season, parsedTitle.season) && kotlin.jvm.internal.Intrinsics.areEqual(this.episode, parsedTitle.episode);
    }

    public final int hashCode() {
        // Standard 31-multiplier hash over the four fields in declaration order, with a null
        // number contributing 0, so equal instances hash alike.
        int iHashCode = this.title.hashCode() * 31;
        Integer num = this.year;
        int iHashCode2 = (iHashCode + (num == null ? 0 : num.hashCode())) * 31;
        Integer num2 = this.season;
        int iHashCode3 = (iHashCode2 + (num2 == null ? 0 : num2.hashCode())) * 31;
        Integer num3 = this.episode;
        return iHashCode3 + (num3 != null ? num3.hashCode() : 0);
    }

    public final String toString() {
        // The text is labelled Parsed(...), and null numbers print as null.
        return "Parsed(title=" + this.title + ", year=" + this.year + ", season=" + this.season + ", episode=" + this.episode + ")";
    }
}
