/*
 * Runs one of two background jobs against a MainActivity, chosen by which constructor built it.
 * Kind 0 fetches account details for a source and caches them under a category id. It removes that
 * id from the activity's listenerSet even when the request fails, then posts a UI-thread refresh.
 * Kind 1 pages through the source's live channels 2000 at a time and lets the activity prune
 * favorites on each page. It posts a playlist update to the UI thread only if some page reported a
 * change. Network or parsing failures become a missing account or an empty page rather than
 * escaping run().
 */
package app.lordalix.ui;

import app.lordalix.MainActivity;

import kotlin.Result.Failure;

import kotlin.collections.EmptyList;

import kotlin.jvm.internal.Intrinsics;

import java.util.HashSet;
import java.util.List;
import org.json.JSONObject;

public final class LiveChannelLoader2 implements Runnable {
    /**
     * Selects the branch in run(): 0 for the account fetch, 1 for live-channel paging. Only the
     * two constructors set it, and they differ just in argument order.
     */
    public final int kind;
    public final MainActivity activity;
    public final CacheKey source;
    public final String category;

    /**
     * Builds the paging job (kind 1). The category names the favorites set that is consulted
     * between pages.
     */
    public LiveChannelLoader2(MainActivity mainActivity, CacheKey cacheKey, String str) {
        this.kind = 1;
        this.activity = mainActivity;
        this.source = cacheKey;
        this.category = str;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.kind) {
            case 0: {
                MainActivity activity2 = this.activity;
                String categoryId = this.category;
                CacheKey cacheKey = this.source;
                AccountState account;
                try {
                    Object result;
                    try {
                        String url = PlaylistUtilsKt.buildPlayerApiUrl(cacheKey);
                        JSONObject json = PlaylistUtil.requestJson(url, "GET", null, null);
                        // The current time is passed in whole seconds: milliseconds divided by
                        // 1000.
                        long timeSec = System.currentTimeMillis() / 1000;
                        result = PlaylistUtilsKt.parseUserInfo(json, timeSec);
                    } catch (Throwable t) {
                        // Any error, including a network or JSON failure, is wrapped rather than
                        // thrown, so the finally block and the null check below still handle it.
                        result = new Failure(t);
                    }
                    // A Failure becomes null, which skips both the caching and the UI refresh.
                    account = (AccountState) (!(result instanceof Failure) ? result : null);
                } finally {
                    // Runs on every path, including failure, so the category id never stays in
                    // listenerSet after this job. The set is guarded by its own monitor.
                    synchronized (activity2.listenerSet) {
                        activity2.listenerSet.remove(categoryId);
                    }
                }
                if (account != null) {
                    activity2.accountCache().put(categoryId, account);
                    // Posted after the put, so the UI-thread task runs with the new account
                    // already in the cache.
                    activity2.runOnUiThread(new PlayerTask2(activity2, 14));
                }
                return;
            }
            default: {
                // Records whether any page made clearUnsavedFavorites report a change. It decides
                // the single UI update at the end.
                boolean changed = false;
                int offset = 0;
                MainActivity activity;
                CacheKey cacheKey;
                loadPages:
                while (true) {
                    activity = this.activity;
                    cacheKey = this.source;
                    // Checked before every page, so paging stops once the activity sets
                    // isLoading2. Pages already handled still count toward changed.
                    if (activity.isLoading2) {
                        break;
                    }
                    Object result;
                    try {
                        // Requests up to 2000 live channels from offset with the activity's
                        // current filter. Offset advances by the page size, so pages start at 0,
                        // 2000, 4000 and so on.
                        result = activity.catalogLoader().loadChannels(cacheKey, "live", null, "", 2000, offset, activity.listFilter(cacheKey, "live"));
                    } catch (Throwable t) {
                        result = new Failure(t);
                    }
                    // A failed page is treated as empty, which also ends paging at the size check
                    // below.
                    if (result instanceof Failure) {
                        result = EmptyList.INSTANCE;
                    }
                    List channels = (List) result;
                    if (activity.clearUnsavedFavorites(cacheKey, channels)) {
                        changed = true;
                    }
                    // a short page means everything is loaded
                    if (channels.size() < 2000) {
                        break;
                    }
                    LibraryStore libraryPreferences = activity.libraryPreferences;
                    if (libraryPreferences == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("libraryPreferences");
                        throw null;
                    }
                    // After a full page, paging continues only if the category has saved
                    // favorites. With an empty set the loop ends even on a full page.
                    HashSet<String> ids = libraryPreferences.getFavorites(this.category);
                    if (ids.isEmpty()) {
                        break;
                    }
                    for (String id : ids) {
                        LibraryStore libraryPreferences2 = activity.libraryPreferences;
                        if (libraryPreferences2 == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("libraryPreferences");
                            throw null;
                        }
                        // If any saved id is not reported as a favorite, the next page is fetched;
                        // if every id passes, the loop ends after this page. Example: a full page
                        // of 2000 with one id failing the check moves offset from 0 to 2000 and
                        // repeats.
                        if (!libraryPreferences2.isFavorite(this.category, id)) {
                            offset += channels.size();
                            continue loadPages;
                        }
                    }
                    break;
                }
                // Posts at most one playlist update per run, however many pages changed.
                if (changed) {
                    activity.runOnUiThread(new PlaylistActionTask(activity, cacheKey, 0));
                }
                return;
            }
        }
    }

    /**
     * Builds the account job (kind 0). Here the string is the id removed from listenerSet and used
     * as the account cache key.
     */
    public LiveChannelLoader2(MainActivity mainActivity, String str, CacheKey cacheKey) {
        this.kind = 0;
        this.activity = mainActivity;
        this.category = str;
        this.source = cacheKey;
    }
}
