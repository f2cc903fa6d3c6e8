/*
 * An immutable description of one subtitle search result. The constructor takes eleven values and
 * copies some of them into alias fields: flagged and excluded hold machineTranslated, preferred
 * and requiresNameMatch hold trusted, score holds downloads, releaseName holds release, and id
 * holds fileId. equals, hashCode and toString use only the eleven constructor values; the aliases
 * always match their sources, so leaving them out changes no result.
 */
package app.lordalix.ui;

import kotlin.jvm.internal.Intrinsics;
import app.audio.ResultFormatter;

public final class SubtitleResult {
    public final long fileId;
    public final String fileName;
    public final String language;
    public final String release;
    public final int downloads;
    public final boolean hearingImpaired;
    public final double fps;
    public final boolean hashMatch;
    public final boolean trusted;
    public final boolean machineTranslated;
    public final String title;
    /** Other names callers use for the fields above (SortComparator, PlaylistUtilsKt). */
    public final boolean flagged;
    public final boolean excluded;
    public final boolean preferred;
    public final boolean requiresNameMatch;
    public final int score;
    public final String releaseName;
    /** Key the search de-duplicates by (SubtitleSourceHelper.search): the file id. */
    public final long id;

    public SubtitleResult(long fileId, String fileName, String language, String release, int downloads,
                          boolean hearingImpaired, double fps, boolean hashMatch, boolean trusted,
                          boolean machineTranslated, String title) {
        this.fileId = fileId;
        this.fileName = fileName;
        this.language = language;
        this.release = release;
        this.downloads = downloads;
        this.hearingImpaired = hearingImpaired;
        this.fps = fps;
        this.hashMatch = hashMatch;
        this.trusted = trusted;
        this.machineTranslated = machineTranslated;
        this.title = title;
        // All fields are final, so each alias keeps its source's value for the whole life of the
        // object.
        this.flagged = machineTranslated;
        this.excluded = machineTranslated;
        this.preferred = trusted;
        this.requiresNameMatch = trusted;
        this.score = downloads;
        this.releaseName = release;
        this.id = fileId;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof SubtitleResult)) {
            return false;
        }
        SubtitleResult o = (SubtitleResult) other;
        // fileId, fileName, language and release are checked in nested order, and any mismatch
        // falls through to one of the false returns below; the rest are then checked one by one.
        if (this.fileId == o.fileId) {
            String str0 = this.fileName;
            String t0 = o.fileName;
            if (Intrinsics.areEqual(str0, t0)) {
                t0 = o.language;
                if (Intrinsics.areEqual(this.language, t0)) {
                    t0 = o.release;
                    if (Intrinsics.areEqual(this.release, t0)) {
                        if (this.downloads != o.downloads) {
                            return false;
                        }
                        if (this.hearingImpaired != o.hearingImpaired) {
                            return false;
                        }
                        // Double.compare treats NaN as equal to NaN and 0.0 as different from
                        // -0.0, which agrees with Double.hashCode below.
                        if (Double.compare(this.fps, o.fps) != 0) {
                            return false;
                        }
                        if (this.hashMatch != o.hashMatch) {
                            return false;
                        }
                        if (this.trusted != o.trusted) {
                            return false;
                        }
                        if (this.machineTranslated != o.machineTranslated) {
                            return false;
                        }
                        if (!Intrinsics.areEqual(this.title, o.title)) {
                            return false;
                        }
                        return true;
                    }
                }
            }
            return false;
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // The first four fields are folded through nested combineHash calls; each later field's
        // hash is then added and the sum multiplied by 31.
        int i = ResultFormatter.combineHash(ResultFormatter.combineHash(ResultFormatter.combineHash(Long.hashCode(this.fileId) * 31, 31, this.fileName), 31, this.language), 31, this.release);
        i = (Integer.hashCode(this.downloads) + i) * 31;
        i = (Boolean.hashCode(this.hearingImpaired) + i) * 31;
        i = (Double.hashCode(this.fps) + i) * 31;
        i = (Boolean.hashCode(this.hashMatch) + i) * 31;
        i = (Boolean.hashCode(this.trusted) + i) * 31;
        i = (Boolean.hashCode(this.machineTranslated) + i) * 31;
        // title is added last with no final multiply; hashCode is called on it directly, so a null
        // title throws NullPointerException here.
        return this.title.hashCode() + i;
    }

    @Override
    public final String toString() {
        // The text starts with "Result(" and lists only the eleven constructor values, not the
        // alias fields.
        return "Result(fileId=" + this.fileId + ", fileName=" + this.fileName + ", language=" + this.language + ", release=" + this.release + ", downloads=" + this.downloads + ", hearingImpaired=" + this.hearingImpaired + ", fps=" + this.fps + ", hashMatch=" + this.hashMatch + ", trusted=" + this.trusted + ", machineTranslated=" + this.machineTranslated + ", title=" + this.title + ")";
    }
}
