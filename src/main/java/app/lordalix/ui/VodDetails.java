/*
 * Immutable record of video-on-demand metadata: thirteen string fields plus a list of provider
 * subtitles. equals compares all fourteen fields with Intrinsics.areEqual, hashCode folds them in
 * declaration order, and toString prints them in the same order.
 */
package app.lordalix.ui;

import kotlin.jvm.internal.Intrinsics;

import java.util.List;
import kotlin.collections.EmptyList;
import app.audio.ResultFormatter;

public final class VodDetails {
    public final String age;
    public final String backdrop;
    public final String cast;
    public final String country;
    public final String date;
    public final String director;
    public final String duration;
    public final String genre;
    public final String language;
    public final String plot;
    /**
     * providerSubtitles is compared through List equality, so the same entries in a different
     * order make two instances unequal.
     */
    public final List providerSubtitles;
    public final String rating;
    public final String tmdb;
    public final String trailer;

    /**
     * All fourteen arguments are positional and thirteen share the String type, so swapping two of
     * them still compiles. The order is plot, genre, date, duration, rating, director, cast,
     * country, language, age, backdrop, trailer, tmdb, providerSubtitles.
     */
    public VodDetails(String plot, String genre, String date, String duration, String rating, String director, String cast, String country, String language, String age, String backdrop, String trailer, String tmdb, List providerSubtitles) {
        this.plot = plot;
        this.genre = genre;
        this.date = date;
        this.duration = duration;
        this.rating = rating;
        this.director = director;
        this.cast = cast;
        this.country = country;
        this.language = language;
        this.age = age;
        this.backdrop = backdrop;
        this.trailer = trailer;
        this.tmdb = tmdb;
        this.providerSubtitles = providerSubtitles;
    }

    @Override
    public final boolean equals(Object other) {
        // Identity short-circuits to true before any field is compared.
        if (this != other) {
            if (!(other instanceof VodDetails)) {
                return false;
            }
            VodDetails vodDetails = (VodDetails) other;
            // Fields are checked in declaration order, and the first mismatch returns false.
            if (!Intrinsics.areEqual(this.plot, vodDetails.plot) || !Intrinsics.areEqual(this.genre, vodDetails.genre) || !Intrinsics.areEqual(this.date, vodDetails.date) || !Intrinsics.areEqual(this.duration, vodDetails.duration) || !Intrinsics.areEqual(this.rating, vodDetails.rating) || !Intrinsics.areEqual(this.director, vodDetails.director) || !Intrinsics.areEqual(this.cast, vodDetails.cast) || !Intrinsics.areEqual(this.country, vodDetails.country) || !Intrinsics.areEqual(this.language, vodDetails.language) || !Intrinsics.areEqual(this.age, vodDetails.age) || !Intrinsics.areEqual(this.backdrop, vodDetails.backdrop) || !Intrinsics.areEqual(this.trailer, vodDetails.trailer) || !Intrinsics.areEqual(this.tmdb, vodDetails.tmdb) || !Intrinsics.areEqual(this.providerSubtitles, vodDetails.providerSubtitles)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // plot and providerSubtitles are dereferenced directly, so both must be non-null for
        // hashCode. Starting from plot.hashCode() * 31, each of the twelve strings between them
        // passes through ResultFormatter.combineHash with multiplier 31, and the subtitle list's
        // hash is added last.
        return this.providerSubtitles.hashCode() + ResultFormatter.combineHash(ResultFormatter.combineHash(ResultFormatter.combineHash(ResultFormatter.combineHash(ResultFormatter.combineHash(ResultFormatter.combineHash(ResultFormatter.combineHash(ResultFormatter.combineHash(ResultFormatter.combineHash(ResultFormatter.combineHash(ResultFormatter.combineHash(ResultFormatter.combineHash(this.plot.hashCode() * 31, 31, this.genre), 31, this.date), 31, this.duration), 31, this.rating), 31, this.director), 31, this.cast), 31, this.country), 31, this.language), 31, this.age), 31, this.backdrop), 31, this.trailer), 31, this.tmdb);
    }

    /**
     * No-arg instance. Every string field is "" and providerSubtitles is EmptyList.INSTANCE, so no field is
     * null.
     */
    public VodDetails() {
        this("", "", "", "", "", "", "", "", "", "", "", "", "", EmptyList.INSTANCE);
    }

    @Override
    public final String toString() {
        // The output names every field in constructor order. For example, an instance from the
        // no-argument constructor prints each string label with an empty value and ends with
        // providerSubtitles=[].
        StringBuilder sb = new StringBuilder("VodDetails(plot=");
        sb.append(this.plot);
        sb.append(", genre=");
        sb.append(this.genre);
        sb.append(", date=");
        sb.append(this.date);
        sb.append(", duration=");
        sb.append(this.duration);
        sb.append(", rating=");
        sb.append(this.rating);
        sb.append(", director=");
        sb.append(this.director);
        sb.append(", cast=");
        sb.append(this.cast);
        sb.append(", country=");
        sb.append(this.country);
        sb.append(", language=");
        sb.append(this.language);
        sb.append(", age=");
        sb.append(this.age);
        sb.append(", backdrop=");
        sb.append(this.backdrop);
        sb.append(", trailer=");
        sb.append(this.trailer);
        sb.append(", tmdb=");
        sb.append(this.tmdb);
        sb.append(", providerSubtitles=");
        sb.append(this.providerSubtitles);
        sb.append(")");
        return sb.toString();
    }
}
