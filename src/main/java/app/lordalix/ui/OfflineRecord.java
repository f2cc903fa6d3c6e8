/*
 * Value with final fields that describes an offline download: scope, kind, a ChannelEntry, plan
 * and category. kind, entry and category are checked non-null, while scope and plan may be null.
 * GroupListSource.processDownload puts toJson's output into the download request as UTF-8 bytes.
 * equals, hashCode and toString cover all five fields.
 */
package app.lordalix.ui;

import org.json.JSONException;
import org.json.JSONObject;

public final class OfflineRecord {

    public final String scope;
    public final String kind;
    public final ChannelEntry entry;
    public final String plan;
    public final String category;

    public OfflineRecord(String scope, String kind, ChannelEntry entry, String plan, String category) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(kind, "kind");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(entry, "entry");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(category, "category");
        this.scope = scope;
        this.kind = kind;
        this.entry = entry;
        this.plan = plan;
        this.category = category;
    }

    /**
     * entry is written through PlaylistUtilsKt.episodeToJson. JSONObject.put with a null value
     * removes the key, so a null scope or plan is left out of the JSON instead of being written as
     * null.
     */
    public JSONObject toJson() throws JSONException {
        return new JSONObject()
                .put("scope", scope)
                .put("kind", kind)
                .put("entry", PlaylistUtilsKt.episodeToJson(entry))
                .put("plan", plan)
                .put("category", category);
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        else if (!(other instanceof OfflineRecord)) return false;

        OfflineRecord currentChannel = (OfflineRecord) other;
        if (!kotlin.jvm.internal.Intrinsics.areEqual(this.scope, currentChannel.scope)) return false;
        else if (!kotlin.jvm.internal.Intrinsics.areEqual(this.kind, currentChannel.kind)) return false;
        else if (!kotlin.jvm.internal.Intrinsics.areEqual(this.entry, currentChannel.entry)) return false;
        else if (!kotlin.jvm.internal.Intrinsics.areEqual(this.plan, currentChannel.plan)) return false;
        else if (!kotlin.jvm.internal.Intrinsics.areEqual(this.category, currentChannel.category)) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // A null scope hashes as 0. The other fields are folded in through
        // ResultFormatter.combineHash with 31 as the multiplier, and category is added last.
        return this.category.hashCode() + app.audio.ResultFormatter.combineHash((this.entry.hashCode() + app.audio.ResultFormatter.combineHash((this.scope == null ? 0 : this.scope.hashCode()) * 31, 31, this.kind)) * 31, 31, this.plan);
    }

    @Override
    public String toString() {
        return "OfflineRecord(scope=" + this.scope + ", kind=" + this.kind + ", entry=" + this.entry + ", plan=" + this.plan + ", category=" + this.category + ")";
    }
}
