/*
 * Immutable snapshot of a browsing screen: the entry and group lists, the selected and current
 * group, the search text, a Parcelable layout value, the scroll position and offset, maps of rows
 * and counts, the focused channel and a pages object. withFocused copies every field except the
 * focused one. equals, hashCode and toString cover all twelve fields in declaration order, so two
 * snapshots are equal only when each field matches.
 */
package app.lordalix.ui;

import android.os.Parcelable;

import app.audio.ResultFormatter;

import java.util.List;
import java.util.Map;

import kotlin.jvm.internal.Intrinsics;

public final class BrowseState {
    public final List entries;
    public final List groups;
    public final String selected;
    public final String group;
    public final String query;
    /**
     * May be null; equals and hashCode accept a null here and treat it as an ordinary value.
     */
    public final Parcelable layout;
    public final int position;
    public final int offset;
    public final Map rows;
    public final ChannelEntry focused;
    public final SubtitleDao pages;
    public final Map counts;

    public BrowseState(List entries, List groups, String selected, String group, String query, Parcelable layout, int position, int offset, Map rows, ChannelEntry focused, SubtitleDao pages, Map counts) {
        this.entries = entries;
        this.groups = groups;
        this.selected = selected;
        this.group = group;
        this.query = query;
        this.layout = layout;
        this.position = position;
        this.offset = offset;
        this.rows = rows;
        this.focused = focused;
        this.pages = pages;
        this.counts = counts;
    }

    /**
     * Builds a copy of old with only focused replaced; the lists and maps are passed by reference,
     * so the old and new snapshots share them.
     */
    public static BrowseState withFocused(BrowseState old, ChannelEntry value) {
        List entries = old.entries;
        List groups = old.groups;
        String selected = old.selected;
        String group = old.group;
        String query = old.query;
        Parcelable layout = old.layout;
        Map rows = old.rows;
        SubtitleDao pages = old.pages;
        Map counts = old.counts;
        return new BrowseState(entries, groups, selected, group, query, layout, old.position, old.offset, rows, value, pages, counts);
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof BrowseState)) return false;
        BrowseState otherBrowseState = (BrowseState) other;
        // Intrinsics.areEqual is null-safe, so nullable fields such as selected or layout compare
        // without a NullPointerException.
        if (!Intrinsics.areEqual(this.entries, otherBrowseState.entries)) return false;
        if (!Intrinsics.areEqual(this.groups, otherBrowseState.groups)) return false;
        if (!Intrinsics.areEqual(this.selected, otherBrowseState.selected)) return false;
        if (!Intrinsics.areEqual(this.group, otherBrowseState.group)) return false;
        if (!Intrinsics.areEqual(this.query, otherBrowseState.query)) return false;
        if (!Intrinsics.areEqual(this.layout, otherBrowseState.layout)) return false;
        if (this.position != otherBrowseState.position) return false;
        if (this.offset != otherBrowseState.offset) return false;
        if (!Intrinsics.areEqual(this.rows, otherBrowseState.rows)) return false;
        if (!Intrinsics.areEqual(this.focused, otherBrowseState.focused)) return false;
        if (!Intrinsics.areEqual(this.pages, otherBrowseState.pages)) return false;
        if (!Intrinsics.areEqual(this.counts, otherBrowseState.counts)) return false;
        return true;
    }

    @Override
    public final int hashCode() {
        // Chains values by multiplying by 31. entries, groups, rows and counts are dereferenced
        // directly, so they must not be null, while selected, group, layout, focused and pages
        // count as 0 when null. Example: if entries hashes to 1 and groups to 2, the running value
        // is 1*31=31, then (2+31)*31=1023.
        int result = this.entries.hashCode() * 31;
        result = (this.groups.hashCode() + result) * 31;
        result = (result + (selected != null ? selected.hashCode() : 0)) * 31;
        // query is folded in by ResultFormatter.combineHash, which receives the running total and
        // the factor 31.
        result = ResultFormatter.combineHash((result + (group != null ? group.hashCode() : 0)) * 31, 31, this.query);
        result = (result + (layout != null ? layout.hashCode() : 0)) * 31;
        // Integer.hashCode returns the int itself, so position and offset add their raw values.
        result = (Integer.hashCode(position) + result) * 31;
        result = (Integer.hashCode(offset) + result) * 31;
        result = (this.rows.hashCode() + result) * 31;
        result = (result + (focused != null ? focused.hashCode() : 0)) * 31;
        result = (result + (pages != null ? pages.hashCode() : 0)) * 31;
        return this.counts.hashCode() + result;
    }

    @Override
    public final String toString() {
        return "BrowseState(entries=" + this.entries + ", groups=" + this.groups + ", selected=" + selected + ", group=" + group + ", query=" + this.query + ", layout=" + layout + ", position=" + this.position + ", offset=" + this.offset + ", rows=" + this.rows + ", focused=" + this.focused + ", pages=" + this.pages + ", counts=" + this.counts + ")";
    }
}
