/*
 * Applies a finished page load to the activity: the result is dropped if the activity is destroyed
 * or if its playlist, page index or page size changed since the load began. Otherwise the list
 * state is replaced, the list is redrawn and the entry is shown.
 */
package app.lordalix.ui;

import app.lordalix.MainActivity;

import java.util.List;

public final class ApplyLoadResultTask implements Runnable {
    public final MainActivity activity;
    public final CacheKey playlist;
    public final int pageIndex;
    public final int pageSize;
    public final String categoryId;
    public final List items;
    public final ChannelEntry entry;
    public final SeriesReturn source;

    public ApplyLoadResultTask(MainActivity activity, CacheKey playlist, int pageIndex, int pageSize, String categoryId, List items, ChannelEntry entry, SeriesReturn source) {
        this.activity = activity;
        this.playlist = playlist;
        this.pageIndex = pageIndex;
        this.pageSize = pageSize;
        this.categoryId = categoryId;
        this.items = items;
        this.entry = entry;
        this.source = source;
    }

    @Override
    public final void run() {
        MainActivity activity = this.activity;
        CacheKey playlist = this.playlist;
        int pageIndex = this.pageIndex;
        int pageSize = this.pageSize;
        String categoryId = this.categoryId;
        List items = this.items;
        ChannelEntry entry = this.entry;
        SeriesReturn source = this.source;
        // Intrinsics.areEqual is null-safe equality, so a null current playlist matches only a
        // null one. Any mismatch means a newer request owns the screen.
        if (activity.destroyed || !kotlin.jvm.internal.Intrinsics.areEqual(activity.currentPlaylist, playlist) || activity.pageIndex != pageIndex || activity.pageSize != pageSize) {
            return;
        }
        activity.currentType = categoryId;
        // Overrides, extra items and the filter text are reset so that refreshList draws only the
        // loaded items.
        activity.overrideItems = null;
        activity.items = items;
        activity.currentGroup = entry.group;
        activity.extraItems = kotlin.collections.EmptyList.INSTANCE;
        activity.filterText = "";
        activity.refreshList();
        // pendingRequest is assigned only after refreshList has run and before showEntry is
        // called.
        activity.pendingRequest = source;
        activity.showEntry(entry);
    }
}
