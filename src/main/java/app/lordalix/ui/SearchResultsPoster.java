/*
 * Publishes grouped search results to a host on the UI thread, but only if nothing has changed
 * since the search began. The activity must not be loading, and its attempt count, current source,
 * size, reset count and focus host must all still match the captured values. It then stores a copy
 * of groups as cachedParams and passes the group keys, in insertion order, together with their
 * grouping by category, to updateCatalog. A toast warns when status reports that some results were
 * unavailable.
 */
package app.lordalix.ui;

import app.lordalix.MainActivity;

import java.util.LinkedHashMap;
import java.util.List;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;

import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
public final class SearchResultsPoster implements Runnable {
    public final MainActivity activity;
    public final int requestId;
    public final CacheKey query;
    public final int sortOrder;
    public final int pageIndex;
    public final AppHost owner;
    public final LinkedHashMap groups;
    public final Ref.BooleanRef status;

    public SearchResultsPoster(
            MainActivity activity,
            int requestId,
            CacheKey query,
            int sortOrder,
            int pageIndex,
            AppHost owner,
            LinkedHashMap groups,
            Ref.BooleanRef status
    ) {
        this.activity = activity;
        this.requestId = requestId;
        this.query = query;
        this.sortOrder = sortOrder;
        this.pageIndex = pageIndex;
        this.owner = owner;
        this.groups = groups;
        this.status = status;
    }

    @Override
    public final void run() {
        // The source is compared with areEqual, so two nulls count as equal; the host is compared
        // by identity and the other values as ints.
        if (!this.activity.isLoading2 && this.requestId == this.activity.attemptCount && Intrinsics.areEqual(this.activity.currentSource, this.query) && this.activity.currentSize == this.sortOrder && this.activity.resetCount == this.pageIndex && this.activity.focusHost == this.owner) {
            this.activity.cachedParams = MapsKt.toMap(this.groups);
            List categories = CollectionsKt.toList(this.groups.keySet());
            this.owner.updateCatalog(categories, PlaylistUtilsKt.groupByCategory(categories), this.activity.selectedCategory2, null);
            // status is a Ref.BooleanRef read only at this point, so it reflects whatever value
            // was set before this task ran.
            if (this.status.element) {
                this.activity.showToast("Some search results are currently unavailable.");
            }
        }
    }
}
