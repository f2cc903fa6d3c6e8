/*
 * Collects the channel entries of one group, named by query, drops the excluded ones and hands the
 * rest to a PlayerLoadTask on the activity's UI thread. The list comes from exactly one source:
 * the cached list when it is non-null, otherwise the remote index, otherwise the activity's
 * channel source for the provider. A source call that throws is caught and leaves an empty list
 * instead of an exception. Every constructor argument except cached, remote and excludedIds is
 * passed on to PlayerLoadTask unchanged.
 */
package app.lordalix.ui;

import app.lordalix.MainActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import kotlin.Result;
import kotlin.collections.EmptyList;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;

public final class ChannelLoader2 implements Runnable
{
    public final MainActivity activity;
    public final List cached;
    public final CategoryIndexCache remote;
    public final CacheKey provider;
    public final String providerId;
    public final Set excludedIds;
    public final MyListView callback;
    public final int requestId;
    public final Ref.IntRef listener;
    public final MainActivityAction2 sortOrder;
    public final String query;
    public final List filters;

    public ChannelLoader2(String query, MainActivity activity, List cached, CategoryIndexCache remote, CacheKey provider, String providerId, Set excludedIds, MyListView callback, int requestId, Ref.IntRef listener, MainActivityAction2 sortOrder, List filters) {
        this.activity = activity;
        this.cached = cached;
        this.remote = remote;
        this.provider = provider;
        this.providerId = providerId;
        this.excludedIds = excludedIds;
        this.callback = callback;
        this.requestId = requestId;
        this.listener = listener;
        this.sortOrder = sortOrder;
        this.query = query;
        this.filters = filters;
    }

    @Override
    public final void run() {
        Set contentTypes = MainActivity.contentTypes;
        String query = this.query;
        MainActivity activity = this.activity;
        Iterable cached = this.cached;
        CacheKey provider = this.provider;
        String providerId = this.providerId;
        List list;
        ArrayList ref;
        // A non-null cached list wins even when it is empty: each entry is kept only if its group
        // equals query under null-safe equality, and the remote and provider sources are never
        // tried.
        if (cached != null) {
            ref = new ArrayList();
            for (Object element : cached) {
                Object item = element;
                if (Intrinsics.areEqual(((ChannelEntry) item).group, query))
                    ref.add(element);
            }
            list = ref;
        }
        else {
            // This stays the result when neither remote nor provider is set, or when the chosen
            // call throws.
            EmptyList emptyList = EmptyList.INSTANCE;
            list = emptyList;
            CategoryIndexCache remote = this.remote;
            if (remote != null) {
                Object group;
                try {
                    // Any Throwable, unchecked ones included, becomes a Result.Failure, which
                    // leaves the empty list in place.
                    group = remote.getSubtitles(5000, query, "");
                }
                catch (Throwable exception) {
                    group = new Result.Failure(exception);
                }
                if (!(group instanceof Result.Failure))
                    list = (List) group;
            }
            else if (provider != null) {
                Object fallback;
                try {
                    // The provider path is reached only when remote is null. It builds its
                    // playback request from the same provider and providerId it queries with.
                    fallback = activity.getChannelSource().queryPage(provider, providerId, query, "", 5000, 0, activity.buildPlaybackRequest(provider, providerId));
                }
                catch (Throwable exception) {
                    fallback = new Result.Failure(exception);
                }
                if (!(fallback instanceof Result.Failure))
                    list = (List) fallback;
            }
        }

        // filter excluded IDs
        ref = new ArrayList();
        for (Object element : (Iterable) list) {
            ChannelEntry entry = (ChannelEntry) element;
            Set files = this.excludedIds;
            // With an empty exclusion set every entry is kept and libraryPreferences is not
            // checked. Otherwise an uninitialized libraryPreferences throws before any entry is
            // compared by its LibraryStore.cacheKey.
            if (!files.isEmpty()) {
                if (activity.libraryPreferences == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("libraryPreferences");
                    throw null;
                }
                if (files.contains(LibraryStore.cacheKey(provider, entry)))
                    continue;
            }
            ref.add(element);
        }

        Ref.IntRef listener = this.listener;
        MainActivityAction2 sortOrder = this.sortOrder;
        List filters = this.filters;
        MyListView callback = this.callback;
        int requestId = this.requestId;
        // Only the posted task touches the UI; the filtered list ref is handed over and not used
        // again here.
        activity.runOnUiThread(new PlayerLoadTask(activity, callback, requestId, listener, provider, sortOrder, ref, filters, query, providerId));
    }
}
