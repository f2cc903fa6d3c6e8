/*
 * Holds one probed media track as an immutable value: an optional language, a name, a detail text
 * and a default flag. toJson writes it with short keys, and equals, hashCode and toString all use
 * the same four fields.
 */
package app.lordalix.ui;

import org.json.JSONException;
import org.json.JSONObject;

import app.audio.ResultFormatter;

import kotlin.jvm.internal.Intrinsics;

public final class ProbedTrack {
    public final String detail;
    public final boolean isDefault;
    public final String language;
    public final String name;

    public ProbedTrack(String language, String name, String detail, boolean isDefault) {
        // Name and detail must be non-null; language may be null.
        Intrinsics.checkNotNullParameter(name, "name");
        Intrinsics.checkNotNullParameter(detail, "detail");
        this.language = language;
        this.name = name;
        this.detail = detail;
        this.isDefault = isDefault;
    }

    public final JSONObject toJson() throws JSONException {
        // Keys are "l" language, "n" name, "d" detail and "f" default; with org.json, putting a
        // null language leaves "l" out of the object.
        JSONObject put = new JSONObject().put("l", this.language).put("n", this.name).put("d", this.detail).put("f", this.isDefault);
        Intrinsics.checkNotNullExpressionValue(put, "put(...)");
        return put;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ProbedTrack)) {
            return false;
        }
        ProbedTrack probedTrack = (ProbedTrack) obj;
        if (!Intrinsics.areEqual((Object) this.language, (Object) probedTrack.language)) {
            return false;
        }
        if (!Intrinsics.areEqual((Object) this.name, (Object) probedTrack.name)) {
            return false;
        }
        if (!Intrinsics.areEqual((Object) this.detail, (Object) probedTrack.detail)) {
            return false;
        }
        // Two tracks are equal only when all four fields match, and a null language equals only
        // another null language.
        return this.isDefault == probedTrack.isDefault;
    }

    @Override
    public final int hashCode() {
        // A null language contributes 0 here, and the hash uses the same fields as equals, so
        // equal tracks hash alike.
        int hashCode = ResultFormatter.combineHash(ResultFormatter.combineHash((this.language == null ? 0 : this.language.hashCode()) * 31, 31, this.name), 31, this.detail);
        return Boolean.hashCode(this.isDefault) + hashCode;
    }

    @Override
    public final String toString() {
        return "ProbedTrack(language=" + this.language + ", name=" + this.name + ", detail=" + this.detail + ", default=" + this.isDefault + ")";
    }
}
