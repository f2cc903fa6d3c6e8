/*
 * Value holder for an editing form's state: a source key, a type, field values, the focused field
 * and whether the add form is open. equals and hashCode cover all five fields, with a null source
 * or null focused hashing to 0. values is compared with Map.equals, so two drafts whose maps hold
 * the same entries in a different insertion order are equal.
 */
package app.lordalix.ui;

import app.audio.ResultFormatter;
import java.util.LinkedHashMap;
import kotlin.jvm.internal.Intrinsics;

public final class Draft {
    public final CacheKey source;
    public final String type;
    public final LinkedHashMap values;
    public final String focused;
    public final boolean addFormOpen;

    @Override
    public final boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (!(object instanceof Draft)) {
            return false;
        }
        Draft other = (Draft) object;
        return Intrinsics.areEqual(this.source, other.source) && Intrinsics.areEqual(this.type, other.type) && this.values.equals(other.values) && Intrinsics.areEqual(this.focused, other.focused) && this.addFormOpen == other.addFormOpen;
    }

    @Override
    public final int hashCode() {
        int i;
        CacheKey cacheKey = this.source;
        if (cacheKey == null) {
            i = 0;
        } else {
            i = cacheKey.hashCode();
        }
        int accum = ResultFormatter.combineHash(i * 31, 31, this.type);
        int integer = this.values.hashCode();
        int accum2 = (accum + integer) * 31;
        String focus = this.focused;
        if (focus != null) {
            integer = focus.hashCode();
        } else {
            integer = 0;
        }
        return Boolean.hashCode(this.addFormOpen) + ((accum2 + integer) * 31);
    }

    public final String toString() {
        return "Draft(source=" + this.source + ", type=" + this.type + ", values=" + this.values + ", focused=" + this.focused + ", addFormOpen=" + this.addFormOpen + ")";
    }

    /**
     * The values map is stored as passed, so later changes to that map change this draft's
     * equality and hash.
     */
    public Draft(CacheKey source, String type, LinkedHashMap values, String focused, boolean addFormOpen) {
        this.source = source;
        this.type = type;
        this.values = values;
        this.focused = focused;
        this.addFormOpen = addFormOpen;
    }
}
