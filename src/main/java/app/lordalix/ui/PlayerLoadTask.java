/*
 * Deferred step that shows a loaded category in the channel navigator, but only if the request
 * that produced it is still the current one. It builds an AppHost catalog from the captured items
 * and channels, selects the category key, and opens the detail view under the category label.
 */
package app.lordalix.ui;

import app.lordalix.MainActivity;

import java.util.ArrayList;
import java.util.List;

public final class PlayerLoadTask implements Runnable {
    public final MainActivity activity;
    public final MyListView navigator;
    public final int requestId;
    /**
     * Shared counter holding the newest request id; this task's requestId is compared against it
     * when the task runs.
     */
    public final kotlin.jvm.internal.Ref.IntRef requestState;
    public final CacheKey entry;
    public final MainActivityAction2 cacheStore;
    public final ArrayList items;
    public final List channels;
    public final String key;
    public final String label;

    public PlayerLoadTask(MainActivity mainActivity, MyListView channelNavigator, int requestId, kotlin.jvm.internal.Ref.IntRef requestState, CacheKey playerEntry, MainActivityAction2 cacheEntry, ArrayList loadedItems, List categoryChannels, String categoryKey, String categoryLabel) {
        this.activity = mainActivity;
        this.navigator = channelNavigator;
        this.requestId = requestId;
        this.requestState = requestState;
        this.entry = playerEntry;
        this.cacheStore = cacheEntry;
        this.items = loadedItems;
        this.channels = categoryChannels;
        this.key = categoryKey;
        this.label = categoryLabel;
    }

    @Override
    public final void run() {
        MainActivity activity = this.activity;
        // All three checks must hold: the navigator is still the activity's channelFilter, no
        // newer request has changed requestState, and the current source is still the one that was
        // loaded. Otherwise the result is stale and is dropped.
        if (activity.channelFilter == this.navigator && this.requestId == this.requestState.element && kotlin.jvm.internal.Intrinsics.areEqual(activity.currentSource, this.entry)) {
            AppHost catalog = new AppHost(activity, new ValueMapper(0), this.cacheStore, new ValueMapper(1), 32);
            // The catalog is filled with the captured items and channels for this key before the
            // category is selected and shown.
            catalog.updateCatalog(this.items, this.channels, this.key, null);
            catalog.selectCategory(this.key);
            this.navigator.showDetail(this.key, catalog, this.label);
        }
    }
}
