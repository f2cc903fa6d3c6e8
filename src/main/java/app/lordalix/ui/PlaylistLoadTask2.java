/*
 * Applies a finished playlist load for one category to the main activity. It drops results whose
 * requestId no longer equals currentSize, or that arrive while isLoading2 is set. It also skips a
 * live result when live is already current and either channels are present or forceReload is set.
 * Otherwise it stores the category and items, resets the query and flags, picks the selected
 * group, then loads the category and, for live, auto-selects a channel.
 */
package app.lordalix.ui;

import app.lordalix.MainActivity;

import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.collections.EmptyList;
import kotlin.jvm.internal.Intrinsics;

public final class PlaylistLoadTask2 implements Runnable {
    public final int requestId;
    public final MainActivity activity;
    public final String category;
    public final boolean fromCache;
    public final List items;

    public PlaylistLoadTask2(int requestId, MainActivity activity, String category, boolean fromCache, List list) {
        this.requestId = requestId;
        this.activity = activity;
        this.category = category;
        this.fromCache = fromCache;
        this.items = list;
    }

    @Override
    public final void run() {
        MainActivity activity = this.activity;
        // Stale-result guard: a task for request 3 arriving after currentSize became 4 returns
        // here.
        if (this.requestId != activity.currentSize || activity.isLoading2) {
            return;
        }
        String category = this.category;
        // Skips only when both categories are "live" and the list is non-empty or forceReload is
        // set; a non-live category always goes on.
        if (!Intrinsics.areEqual(category, "live") || !Intrinsics.areEqual(activity.contentType2, "live") || activity.channelList2.isEmpty() && !activity.forceReload) {
            activity.autoSwitch = false;
            activity.contentType2 = category;
            activity.currentQuery = null;
            // isBusy is true only for a non-live load that did not come from cache. forceReload is
            // true only for a live load that did not come from cache. Example: "movies" from
            // network gives true and false; "live" from cache gives false and false.
            activity.isBusy = !Intrinsics.areEqual(category, "live") && !this.fromCache;
            activity.forceReload = Intrinsics.areEqual(category, "live") && !this.fromCache;
            List items = this.items;
            // Serves as the fallback both for the stored list and for the list searched below.
            List list = EmptyList.INSTANCE;
            // A null result is stored as EmptyList.INSTANCE, never as null.
            if (items == null) {
                items = list;
            }
            activity.channelList2 = items;
            ChannelEntry entry = null;
            if (Intrinsics.areEqual(category, "live")) {
                List items2 = this.items;
                if (items2 != null) {
                    list = items2;
                }
                // Only live loads look for a selected item; other categories leave entry null.
                entry = activity.findSelectedItem(list);
            }
            String str;

            if (entry != null) {
                String group = entry.group;
                if (group != null) {
                    // The entry's group is kept only if it is still among the loaded groups.
                    // Otherwise the choice falls back to CollectionsKt.firstOrNull of the groups.
                    if (!activity.loadGroups().contains(group)) {
                        str = (String) CollectionsKt.firstOrNull(activity.loadGroups());
                    } else {
                        str = group;
                    }
                } else {
                    // An entry without a group falls back to the first loaded group, or null when
                    // there are no groups.
                    str = (String) CollectionsKt.firstOrNull(activity.loadGroups());
                }
            } else {
                // With no entry the first loaded group is used; with no groups at all,
                // selectedCategory2 becomes null.
                str = (String) CollectionsKt.firstOrNull(activity.loadGroups());
            }
            activity.selectedCategory2 = str;
            // Called after all the fields above are set, including the chosen group.
            activity.loadCategory(category);
            if (Intrinsics.areEqual(category, "live")) {
                // Runs after loadCategory, and only for live.
                activity.autoSelectChannel();
            }
        }
    }
}
