/*
 * Immutable record of a series browse position: entries, group, mode, view state, kinds map and
 * scope, with value equality, a hash and a text form built over those six values.
 */
package app.lordalix.ui;

import java.util.List;
import java.util.Map;

import kotlin.jvm.internal.Intrinsics;

import app.audio.ResultFormatter;

public final class SeriesReturn {
    public final List entries;
    public final String group;
    public final String mode;
    public final BrowseState view;
    public final Map kinds;
    public final String scope;
    /** entries, group and view under the names DismissHandler2 restores them by. */
    public final List selection;
    public final String category;
    public final BrowseState listState;

    /**
     * Only entries and mode are checked for null; group and view may be null, but kinds and scope
     * must be non-null for hashCode to work.
     */
    public SeriesReturn(List entries, String group, String mode, BrowseState browseState, Map kinds, String scope) {
        Intrinsics.checkNotNullParameter(entries, "entries");
        Intrinsics.checkNotNullParameter(mode, "mode");
        this.entries = entries;
        this.group = group;
        this.mode = mode;
        this.view = browseState;
        this.kinds = kinds;
        this.scope = scope;
        this.selection = entries;
        this.category = group;
        this.listState = browseState;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof SeriesReturn)) {
            return false;
        }
        SeriesReturn seriesReturn = (SeriesReturn) obj;
        // selection, category and listState are left out because they always equal entries, group
        // and view.
        return Intrinsics.areEqual(this.entries, seriesReturn.entries) && Intrinsics.areEqual(this.group, seriesReturn.group) && Intrinsics.areEqual(this.mode, seriesReturn.mode) && Intrinsics.areEqual(this.view, seriesReturn.view) && Intrinsics.areEqual(this.kinds, seriesReturn.kinds) && Intrinsics.areEqual(this.scope, seriesReturn.scope);
    }

    @Override
    public final int hashCode() {
        // Combines the six values with the multiplier 31, folds mode in through
        // ResultFormatter.combineHash, and counts a null group or view as 0.
        int hashCode = this.entries.hashCode() * 31;
        String str = this.group;
        int modeHash = ResultFormatter.combineHash((hashCode + (str == null ? 0 : str.hashCode())) * 31, 31, this.mode);
        BrowseState browseState = this.view;
        return this.scope.hashCode() + ((this.kinds.hashCode() + ((modeHash + (browseState != null ? browseState.hashCode() : 0)) * 31)) * 31);
    }

    @Override
    public final String toString() {
        return "SeriesReturn(entries=" + this.entries + ", group=" + this.group + ", mode=" + this.mode + ", view=" + this.view + ", kinds=" + this.kinds + ", scope=" + this.scope + ")";
    }
}
