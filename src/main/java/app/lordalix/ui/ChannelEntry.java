/*
 * Immutable value record for one catalogue entry, holding fourteen final fields: identifiers,
 * display and stream strings, EPG references, ordering data and an added value. Every String is
 * checked non-null at construction, so equals, hashCode and toString read them without null
 * guards. The masked constructor fills defaults for the optional fields, and withGroup builds a
 * full copy because no field can be reassigned.
 */
package app.lordalix.ui;

import app.audio.ResultFormatter;

import kotlin.jvm.internal.Intrinsics;

public final class ChannelEntry {
    public final String id;
    public final String name;
    public final String group;
    public final String url;
    public final boolean series;
    public final String channelNumber;
    /**
     * Sort position within a category. The masked constructor defaults it to Integer.MAX_VALUE,
     * the greatest int, so an ascending sort by this field would place such entries last.
     */
    public final int categoryOrder;
    public final String artwork;
    public final String mimeType;
    public final String epgId;
    public final String epgName;
    public final String epgUrl;
    public final String rating;
    /**
     * Plain long with no unit enforced here. It defaults to 0 through the masked constructor.
     */
    public final long added;

    /** Returns a copy of the entry with another group. */
    public static ChannelEntry withGroup(ChannelEntry entry, String group) {
        // Passes every other field through unchanged, so the copy equals the original exactly when
        // the groups match. A null group fails the constructor's non-null check.
        return new ChannelEntry(entry.id, entry.name, group, entry.url, entry.series, entry.channelNumber, entry.categoryOrder, entry.artwork, entry.mimeType, entry.epgId, entry.epgName, entry.epgUrl, entry.rating, entry.added);
    }

    @Override
    public final boolean equals(Object o) {
        // Compares the fields in declaration order and stops at the first mismatch. series,
        // categoryOrder and added use ==, and the strings go through Intrinsics.areEqual.
        if (this == o) {
            return true;
        }
        if (!(o instanceof ChannelEntry)) {
            return false;
        }
        ChannelEntry other = (ChannelEntry) o;
        if (!Intrinsics.areEqual(this.id, other.id)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.name, other.name)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.group, other.group)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.url, other.url)) {
            return false;
        }
        if (this.series != other.series) {
            return false;
        }
        if (!Intrinsics.areEqual(this.channelNumber, other.channelNumber)) {
            return false;
        }
        if (this.categoryOrder != other.categoryOrder) {
            return false;
        }
        if (!Intrinsics.areEqual(this.artwork, other.artwork)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.mimeType, other.mimeType)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.epgId, other.epgId)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.epgName, other.epgName)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.epgUrl, other.epgUrl)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.rating, other.rating)) {
            return false;
        }
        return this.added == other.added;
    }

    @Override
    public final int hashCode() {
        // Starts from id.hashCode() * 31 and folds name, group, url, channelNumber, artwork,
        // mimeType, epgId, epgName, epgUrl and rating through ResultFormatter.hashStep with 31.
        // Boolean.hashCode(series) and Integer.hashCode(categoryOrder) are added and then
        // multiplied by 31, and Long.hashCode(added) is added last. Every field that equals
        // compares is included, in the same order.
        return Long.hashCode(this.added) + ResultFormatter.hashStep(ResultFormatter.hashStep(ResultFormatter.hashStep(ResultFormatter.hashStep(ResultFormatter.hashStep(ResultFormatter.hashStep((Integer.hashCode(this.categoryOrder) + ResultFormatter.hashStep((Boolean.hashCode(this.series) + ResultFormatter.hashStep(ResultFormatter.hashStep(ResultFormatter.hashStep(this.id.hashCode() * 31, 31, this.name), 31, this.group), 31, this.url)) * 31, 31, this.channelNumber)) * 31, 31, this.artwork), 31, this.mimeType), 31, this.epgId), 31, this.epgName), 31, this.epgUrl), 31, this.rating);
    }

    @Override
    public final String toString() {
        // The output is prefixed "Entry(" rather than the class name, and every field is printed
        // as name=value in declaration order.
        String id = this.id;
        String name = this.name;
        String group = this.group;
        String url = this.url;
        boolean series = this.series;
        String channelNumber = this.channelNumber;
        int categoryOrder = this.categoryOrder;
        String artwork = this.artwork;
        String mimeType = this.mimeType;
        String epgId = this.epgId;
        String epgName = this.epgName;
        String epgUrl = this.epgUrl;
        String rating = this.rating;
        long added = this.added;
        StringBuilder sb = new StringBuilder();
        sb.append("Entry(id=");
        sb.append(id);
        sb.append(", name=");
        sb.append(name);
        sb.append(", group=");
        sb.append(group);
        sb.append(", url=");
        sb.append(url);
        sb.append(", series=");
        sb.append(series);
        sb.append(", channelNumber=");
        sb.append(channelNumber);
        sb.append(", categoryOrder=");
        sb.append(categoryOrder);
        sb.append(", artwork=");
        sb.append(artwork);
        sb.append(", mimeType=");
        sb.append(mimeType);
        sb.append(", epgId=");
        sb.append(epgId);
        sb.append(", epgName=");
        sb.append(epgName);
        sb.append(", epgUrl=");
        sb.append(epgUrl);
        sb.append(", rating=");
        sb.append(rating);
        sb.append(", added=");
        sb.append(added);
        sb.append(")");
        return sb.toString();
    }

    /**
     * Rejects a null for each of the eleven String parameters before anything is assigned. The
     * boolean, int and long parameters need no check.
     */
    public ChannelEntry(String id, String name, String group, String url, boolean series, String channelNumber, int categoryOrder, String artwork, String mimeType, String epgId, String epgName, String epgUrl, String rating, long added) {
        Intrinsics.checkNotNullParameter(id, "id");
        Intrinsics.checkNotNullParameter(name, "name");
        Intrinsics.checkNotNullParameter(group, "group");
        Intrinsics.checkNotNullParameter(url, "url");
        Intrinsics.checkNotNullParameter(channelNumber, "channelNumber");
        Intrinsics.checkNotNullParameter(artwork, "artwork");
        Intrinsics.checkNotNullParameter(mimeType, "mimeType");
        Intrinsics.checkNotNullParameter(epgId, "epgId");
        Intrinsics.checkNotNullParameter(epgName, "epgName");
        Intrinsics.checkNotNullParameter(epgUrl, "epgUrl");
        Intrinsics.checkNotNullParameter(rating, "rating");
        this.id = id;
        this.name = name;
        this.group = group;
        this.url = url;
        this.series = series;
        this.channelNumber = channelNumber;
        this.categoryOrder = categoryOrder;
        this.artwork = artwork;
        this.mimeType = mimeType;
        this.epgId = epgId;
        this.epgName = epgName;
        this.epgUrl = epgUrl;
        this.rating = rating;
        this.added = added;
    }

    /** Uses default values for the arguments whose bits are set in mask. */
    public ChannelEntry(String id, String name, String group, String url, boolean series, String channelNumber, int categoryOrder, String artwork, String mimeType, String epgId, String epgName, String epgUrl, String rating, long added, int mask) {
        // Bit 16 resets series to false, 64 sets categoryOrder to Integer.MAX_VALUE, 128 through
        // 4096 blank artwork, mimeType, epgId, epgName, epgUrl and rating, and 8192 sets added to
        // 0. Bits 1, 2, 4, 8 and 32 have no effect, so id, name, group, url and channelNumber are
        // always taken as passed. For example, mask 8256 (64 | 8192) keeps every passed value
        // except categoryOrder and added.
        this(id, name, group, url, (mask & 16) != 0 ? false : series, channelNumber, (mask & 64) != 0 ? Integer.MAX_VALUE : categoryOrder, (mask & 128) != 0 ? "" : artwork, (mask & 256) != 0 ? "" : mimeType, (mask & 512) != 0 ? "" : epgId, (mask & 1024) != 0 ? "" : epgName, (mask & 2048) != 0 ? "" : epgUrl, (mask & 4096) != 0 ? "" : rating, (mask & 8192) != 0 ? 0 : added);
    }

    /** Kotlin-style getter of series (XtreamClient). */
    public final boolean getSeries() {
        return this.series;
    }

    /** Kotlin-style getter of id (XtreamClient). */
    public final String getId() {
        return this.id;
    }
}
