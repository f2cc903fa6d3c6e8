/*
 * Two-argument callback whose kind picks one of two jobs bound to an activity, a source key and an
 * item. Kind 0 starts an offline download of an episode for the item, but only while the activity
 * still shows the same source, and turns any failure into a toast. Every other kind asks the
 * activity's page loader for a page of the item's catalogue, pairing the query with a playback
 * request built for the same source and item.
 */
package app.lordalix.ui;

import app.lordalix.MainActivity;
import kotlin.jvm.functions.Function2;

import java.util.List;
import java.util.Set;

import kotlin.Result;
import kotlin.Unit;
import kotlin.jvm.internal.Intrinsics;

public final class GuideCallback implements Function2 {
    public final int kind;
    public final MainActivity activity;
    public final CacheKey source;
    public final String itemId;
    public final String itemName;
    public final Object payload;

    public GuideCallback(MainActivity mainActivity, CacheKey source, String itemId, String itemName, Object payload, int i6) {
        this.kind = i6;
        this.activity = mainActivity;
        this.source = source;
        this.itemId = itemId;
        this.itemName = itemName;
        this.payload = payload;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        Object payload = this.payload;
        MainActivity mainActivity = this.activity;
        switch (this.kind) {
            case 0: {
                String itemId = this.itemId;
                String itemName = this.itemName;
                ChannelEntry current = (ChannelEntry) payload;
                ChannelEntry target = (ChannelEntry) obj;
                List episodes = (List) obj2;
                Set set = MainActivity.contentTypes;
                // A callback arriving after the activity moved to another source does nothing and
                // still returns Unit.
                boolean zA = Intrinsics.areEqual(mainActivity.currentSource, this.source);
                Unit unit = Unit.INSTANCE;
                if (zA) {
                    Object result;
                    try {
                        // The current entry is passed as the series context only when it is marked
                        // as a series; otherwise null is passed.
                        OfflineManager.getInstance(mainActivity).startDownload(itemId, itemName, target,
                                !current.series ? null : current, episodes, new MainActivityCallback(mainActivity, 22));
                        result = unit;
                    } catch (Throwable th) {
                        result = new Result.Failure(th);
                    }
                    // Any Throwable from getInstance or startDownload shows the toast instead of
                    // escaping the callback.
                    if ((result instanceof Result.Failure ? ((Result.Failure) result).exception : null) != null) {
                        mainActivity.showToast("Offline storage is unavailable.");
                    }
                }
                return unit;
            }
            default: {
                int first = (Integer) obj;
                int second = (Integer) obj2;
                Set set = MainActivity.contentTypes;
                CatalogRepository loader = mainActivity.getPageLoader();
                CacheKey source = this.source;
                String itemId = this.itemId;
                Function2 request = mainActivity.buildPlaybackRequest(source, itemId);
                // The second integer argument is passed before the first in queryPage's parameter
                // list.
                return loader.queryPage(source, itemId, this.itemName, (String) payload, second, first, request);
            }
        }
    }
}
