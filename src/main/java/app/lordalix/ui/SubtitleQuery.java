/*
 * Holds the criteria for one subtitle search as an immutable value, with equality, hash and text
 * form covering all nine fields. The bitmask constructor and copy use a default-argument scheme: a
 * set bit means the default or existing value is used instead of the argument passed. A query
 * counts as an episode only when both season and episode are present.
 */
package app.lordalix.ui;

import app.audio.ResultFormatter;

import java.util.List;

/**
 * Subtitle search criteria.
 */
public final class SubtitleQuery {
    public final String title;
    public final Integer year;
    public final Integer season;
    public final Integer episode;
    public final String tmdbId;
    public final String parentTmdbId;
    public final String imdbId;
    public final String movieHash;
    public final List languages;

    /**
     * title, tmdbId and parentTmdbId must be non-null; year, season, episode, imdbId, movieHash
     * and languages are stored as given.
     */
    public SubtitleQuery(String title, Integer year, Integer season, Integer episode, String tmdbId, String parentTmdbId, String imdbId, String movieHash, List languages) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(title, "title");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(tmdbId, "tmdbId");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(parentTmdbId, "parentTmdbId");
        this.title = title;
        this.year = year;
        this.season = season;
        this.episode = episode;
        this.tmdbId = tmdbId;
        this.parentTmdbId = parentTmdbId;
        this.imdbId = imdbId;
        this.movieHash = movieHash;
        this.languages = languages;
    }

    public SubtitleQuery(String title, Integer year, Integer season, Integer episode, String tmdbId, String parentTmdbId, List languages, int i) {
        // Only bits 16 and 32 are read: they replace tmdbId and parentTmdbId with an empty string,
        // and imdbId and movieHash are always set to empty strings. Example: i = 48 ignores both
        // IDs passed.
        this(title, year, season, episode, (i & 16) != 0 ? "" : tmdbId, (i & 32) != 0 ? "" : parentTmdbId, "", "", languages);
    }

    public static SubtitleQuery copy(SubtitleQuery query, String title, String tmdbId, String parentTmdbId, String movieHash, List languages, int i) {
        // Bits 1, 16, 32, 128 and 256 keep title, tmdbId, parentTmdbId, movieHash and languages
        // from query, while year, season, episode and imdbId are always copied. Example: i =
        // 1|32|128|256 with tmdbId "42" changes only tmdbId.
        if ((i & 1) != 0) title = query.title;
        Integer year = query.year;
        Integer season = query.season;
        Integer episode = query.episode;
        if ((i & 16) != 0) tmdbId = query.tmdbId;
        if ((i & 32) != 0) parentTmdbId = query.parentTmdbId;
        String imdbId = query.imdbId;
        if ((i & 128) != 0) movieHash = query.movieHash;
        if ((i & 256) != 0) languages = query.languages;
        query.getClass();
        // Unlike the primary constructor, copy rejects a null imdbId, movieHash or languages, even
        // when the value comes from query.
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(title, "title");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(tmdbId, "tmdbId");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(parentTmdbId, "parentTmdbId");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(imdbId, "imdbId");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(movieHash, "movieHash");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(languages, "languages");
        return new SubtitleQuery(title, year, season, episode, tmdbId, parentTmdbId, imdbId, movieHash, languages);
    }

    public final boolean hasSeasonAndEpisode() {
        // A season without an episode, or an episode without a season, gives false.
        return this.season != null && this.episode != null;
    }

    /** Same as hasSeasonAndEpisode(): the query is for a series episode (SubtitleSourceHelper.buildSearchUrl). */
    public final boolean isEpisode() {
        return hasSeasonAndEpisode();
    }

    public final boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof SubtitleQuery)) return false;
        SubtitleQuery other = (SubtitleQuery) obj;
        // Each field is compared with null-safe equality, over the same fields that hashCode
        // mixes.
        if (!kotlin.jvm.internal.Intrinsics.areEqual(this.title, other.title)) return false;
        if (!kotlin.jvm.internal.Intrinsics.areEqual(this.year, other.year)) return false;
        if (!kotlin.jvm.internal.Intrinsics.areEqual(this.season, other.season)) return false;
        if (!kotlin.jvm.internal.Intrinsics.areEqual(this.episode, other.episode)) return false;
        if (!kotlin.jvm.internal.Intrinsics.areEqual(this.tmdbId, other.tmdbId)) return false;
        if (!kotlin.jvm.internal.Intrinsics.areEqual(this.parentTmdbId, other.parentTmdbId)) return false;
        if (!kotlin.jvm.internal.Intrinsics.areEqual(this.imdbId, other.imdbId)) return false;
        if (!kotlin.jvm.internal.Intrinsics.areEqual(this.movieHash, other.movieHash)) return false;
        if (!kotlin.jvm.internal.Intrinsics.areEqual(this.languages, other.languages)) return false;
        return true;
    }

    public final int hashCode() {
        int hash = this.title.hashCode() * 31;
        Integer year = this.year;
        // Each step multiplies by 31, and a null year, season or episode adds 0.
        hash = (hash + (year == null ? 0 : year.hashCode())) * 31;
        Integer season = this.season;
        hash = (hash + (season == null ? 0 : season.hashCode())) * 31;
        Integer episode = this.episode;
        hash = (hash + (episode == null ? 0 : episode.hashCode())) * 31;
        hash = ResultFormatter.mixHash(hash, 31, this.tmdbId);
        hash = ResultFormatter.mixHash(hash, 31, this.parentTmdbId);
        hash = ResultFormatter.mixHash(hash, 31, this.imdbId);
        hash = ResultFormatter.mixHash(hash, 31, this.movieHash);
        return this.languages.hashCode() + hash;
    }

    public final String toString() {
        // The text starts with Query( rather than the class name.
        return "Query(title=" + this.title + ", year=" + this.year + ", season=" + this.season + ", episode=" + this.episode + ", tmdbId=" + this.tmdbId + ", parentTmdbId=" + this.parentTmdbId + ", imdbId=" + this.imdbId + ", movieHash=" + this.movieHash + ", languages=" + this.languages + ")";
    }
}
