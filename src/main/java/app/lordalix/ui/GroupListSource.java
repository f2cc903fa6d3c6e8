/*
 * Holds four untyped slots (owner, data, context, extra) that its methods cast to the types each
 * of them expects, so one class serves several roles. These roles are list filtering and order or
 * hidden-set persistence for a MainActivity, a loading-overlay timeout, finishing a prepared
 * download, and diffing two ArrayLists. The constructor arguments decide which methods can be
 * called; a method whose casts do not fit the slots throws ClassCastException. Save and download
 * failures are caught as Result.Failure and reported through a toast or a callback instead of
 * being thrown.
 */
package app.lordalix.ui;

import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.FrameLayout;

import androidx.media3.common.Tracks;
import androidx.media3.exoplayer.offline.DownloadHelper;
import androidx.media3.exoplayer.offline.DownloadManager;
import androidx.media3.exoplayer.offline.DownloadRequest;

import com.google.common.collect.ImmutableList;

import app.lordalix.MainActivity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import kotlin.Result;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.collections.EmptyList;
import kotlin.collections.IntIterator;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.IntProgression;
import kotlin.ranges.RangesKt;
import kotlin.text.Charsets;
public final class GroupListSource implements SubtitleDao {
    /**
     * Slot contents by role: for filtering, owner is the MainActivity, data a CategoryIndexCache,
     * context a CacheKey and extra the content-type string; for the overlay, they are the root
     * FrameLayout, the PlaybackLoadingView, the retry callback and the timeout Runnable.
     */
    public final Object owner;
    public final Object data;
    public final Object context;
    public final Object extra;

    public GroupListSource(Object owner, Object data, Object context, Object extra) {
        this.owner = owner;
        this.data = data;
        this.context = context;
        this.extra = extra;
    }

    /**
     * Takes the waiting overlay down when no result will come (PlaylistLoadTask on failure): the
     * same removal as runOnUiThread().
     */
    public void cancel() {
        runOnUiThread();
    }

    /**
     * Runs ViewRemovalTask mode 1 on the main thread: synchronously when already on the main
     * looper, otherwise posted to a main-looper Handler to run later.
     */
    public void runOnUiThread() {
        ViewRemovalTask dialog = new ViewRemovalTask(this, 1);

        if (Looper.myLooper() == Looper.getMainLooper()) {
            dialog.run();
        } else {
            new Handler(Looper.getMainLooper()).post(dialog);
        }
    }


    /**
     * Save-order role: owner is the MainActivity, data the key and extra an ActivityTask.
     * showAllGroups passes "groups" as the order name, otherwise the task's String result. Any
     * throw, including a null libraryPreferences, ends as a "Could not save changes." toast, since
     * nothing is returned.
     */
    public void saveGroups(boolean showAllGroups, List groups) {
        MainActivity activity = (MainActivity) this.owner;
        String key = (String) this.data;
        ActivityTask menuItemPlayer = (ActivityTask) this.extra;

        Object outcome;

        try {
            LibraryStore prefs = activity.libraryPreferences;
            if (prefs == null) {
                Intrinsics.throwUninitializedPropertyAccessException("libraryPreferences");
                throw null;
            }
            prefs.saveOrder(key, showAllGroups ? "groups" : (String) menuItemPlayer.invoke(), groups);
            outcome = Unit.INSTANCE;
        } catch (Throwable e) {
            outcome = new Result.Failure(e);
        }

        if ((outcome instanceof Result.Failure ? ((Result.Failure) outcome).exception : null) != null) {
            Set contentTypes = MainActivity.contentTypes;
            String message = LocalizedStrings.translate(activity, "Could not save changes.");
            activity.showToast(message);
        }
    }

    /**
     * Filters the index's entries after the index call: entries whose group is hidden for this
     * source, and, if any channels are hidden, entries whose LibraryStore.cacheKey is in that set,
     * are dropped. So if the index returns 20 entries and 3 are hidden, 17 come back.
     */
    @Override
    public List getSubtitles(int limit, String currentCategory, String query) {
        Intrinsics.checkNotNullParameter(query, "query");

        Set contentTypes = MainActivity.contentTypes;

        MainActivity activity = (MainActivity) this.owner;
        CacheKey cacheKey = (CacheKey) this.context;
        String contentType = (String) this.extra;

        String sourceId = activity.buildSourceKey(cacheKey, contentType);
        Set hiddenGroups = activity.getHiddenGroups(sourceId, contentType);
        LibraryStore prefs = activity.libraryPreferences;
        if (prefs == null) {
            Intrinsics.throwUninitializedPropertyAccessException("libraryPreferences");
            throw null;
        }
        Set hiddenEntries = prefs.getHiddenChannels(sourceId);

        // A hidden current category yields EmptyList.INSTANCE without querying the index.
        if (currentCategory != null) {
            if (hiddenGroups.contains(currentCategory)) {
                return EmptyList.INSTANCE;
            }
        }

        Iterable unfiltered = ((CategoryIndexCache) this.data).getSubtitles(limit, currentCategory, query);

        ArrayList visible = new ArrayList();

        for (Object entry : unfiltered) {
            ChannelEntry channel = (ChannelEntry) entry;

            if (hiddenGroups.contains(channel.group)) {
                continue;
            }

            // With no hidden channels the per-entry cache key is never built.
            if (!hiddenEntries.isEmpty()) {
                LibraryStore libPrefs = activity.libraryPreferences;
                if (libPrefs == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("libraryPreferences");
                    throw null;
                }

                if (hiddenEntries.contains(LibraryStore.cacheKey(cacheKey, channel))) {
                    continue;
                }
            }

            visible.add(entry);
        }

        return visible;
    }

    /**
     * The language list follows the same hiding rules, keyed by search: if search is itself a
     * hidden group, an empty list comes back.
     */
    @Override
    public java.util.List getLanguages(int limit, int offset, String search) {
        Intrinsics.checkNotNullParameter(search, "search");

        Set contentTypes = MainActivity.contentTypes;

        MainActivity activity = (MainActivity) this.owner;
        CacheKey cacheKey = (CacheKey) this.context;
        String contentType = (String) this.extra;

        String sourceId = activity.buildSourceKey(cacheKey, contentType);
        Set hiddenGroups = activity.getHiddenGroups(sourceId, contentType);

        LibraryStore prefs = activity.libraryPreferences;
        if (prefs == null) {
            Intrinsics.throwUninitializedPropertyAccessException("libraryPreferences");
            throw null;
        }
        Set hiddenEntries = prefs.getHiddenChannels(sourceId);

        if (hiddenGroups.contains(search)) return EmptyList.INSTANCE;

        CategoryIndexCache groupIndex = (CategoryIndexCache) this.data;

        if (hiddenEntries.isEmpty()) {
            // Without hidden channels the index result is returned unfiltered, with limit and 100
            // as its two numeric arguments.
            return groupIndex.getLanguages(limit, 100, search);
        }

        // collectCatalogItems gets limit, a page size of 100, a page fetch over the index for the
        // same search, and a VisibleEntryFilter built from both hidden sets.
        VisibleEntryFilter filter = new VisibleEntryFilter(hiddenGroups, hiddenEntries, activity, cacheKey, 0);

        kotlin.jvm.functions.Function2 findMatches = (pageOffset, pageSize) -> groupIndex.getLanguages((Integer) pageOffset, (Integer) pageSize, search);
        return PlaylistUtilsKt.collectCatalogItems(limit, 100, findMatches, filter, null);
    }

    /**
     * pinned reads the favorite groups under the key in data; otherwise it reads the favorites
     * under the key in context.
     */
    public Set getSavedGroups(boolean pinned) {
        Object result;

        MainActivity activity = (MainActivity) this.owner;
        if (pinned) {
            LibraryStore prefs = activity.libraryPreferences;
            if (prefs == null) {
                Intrinsics.throwUninitializedPropertyAccessException("libraryPreferences");
                throw null;
            }
            String groupsKey = (String) this.data;
            result = prefs.getFavoriteGroups(groupsKey);
        } else {
            LibraryStore prefs = activity.libraryPreferences;
            if (prefs == null) {
                Intrinsics.throwUninitializedPropertyAccessException("libraryPreferences");
                throw null;
            }
            result = prefs.getFavorites((String) this.context);
        }

        return (Set) result;
    }

    /**
     * pinned reads the "live" hidden groups for the key in data; otherwise it reads the hidden
     * channels for the key in context.
     */
    public Set getLiveGroups(boolean pinned) {
        MainActivity activity = (MainActivity) this.owner;

        if (pinned) {
            Set contentTypes = MainActivity.contentTypes;
            return activity.getHiddenGroups((String) this.data, "live");
        } else {
            LibraryStore prefs = activity.libraryPreferences;
            if (prefs == null) {
                Intrinsics.throwUninitializedPropertyAccessException("libraryPreferences");
                throw null;
            }

            return prefs.getHiddenChannels((String) this.context);
        }
    }

    @Override
    public int findIndex(String group) {
        Intrinsics.checkNotNullParameter(group, "group");
        return ((CategoryIndexCache) this.data).findIndex(group);
    }

    /**
     * Overlay role: the ViewRemovalTask mode 0 kept in extra is posted on playbackLoading to run
     * after 45 seconds, and a ViewDetachListener on that view receives this instance.
     */
    public GroupListSource(FrameLayout rootView, PlaybackLoadingView playbackLoading, Function0 onRetry) {
        this.owner = rootView;
        this.data = playbackLoading;
        this.context = onRetry;
        this.extra = new ViewRemovalTask(this, 0);

        playbackLoading.addOnAttachStateChangeListener(new ViewDetachListener(this));
        playbackLoading.postDelayed((Runnable) this.extra, 45000L);
    }

    /**
     * Download role: owner is the OfflineManager, data the download id, context the OfflineRecord
     * and extra a Boolean callback. A DRM-free title is queued with the record's UTF-8 JSON as
     * request data; then syncDownloadMode and scheduleJob run. On any throw, a
     * JsonPendingUpdate(3, id) goes to the JSON store. The callback gets true or false.
     */
    public void processDownload(DownloadHelper download) {
        String startId = (String) this.data;
        OfflineRecord record = (OfflineRecord) this.context;
        OfflineManager offlineManager = (OfflineManager) this.owner;

        Object result;

        try {
            int count;
            count = download.getPeriodCount();

            // One track format with drmInitData in any period or group throws, and the catch below
            // turns that into the failure path.
            for (int index = 0; index < count; index++) {
                ImmutableList trackGroups = download.getTracks(index).getGroups();

                Intrinsics.checkNotNullExpressionValue(trackGroups, "getGroups(...)");
                if (trackGroups.isEmpty()) continue;

                for (Tracks.Group group : (Iterable<Tracks.Group>) trackGroups) {
                    IntProgression trackIndices = RangesKt.until(0, group.length);

                    // until(0, length) is empty for a zero-length group, so that group is not
                    // iterated.
                    if (!(trackIndices instanceof Collection) || !((Collection<?>) trackIndices).isEmpty()) {
                        Iterator iterator = trackIndices.iterator();
                        while (((IntIterator) iterator).hasNext()) {
                            if (group.getTrackFormat(((IntIterator) iterator).nextInt()).drmInitData != null) {
                                throw new IllegalArgumentException("An offline licence is required for this title");
                            }
                        }
                    }
                }
            }

            String json = record.toJson().toString();
            Intrinsics.checkNotNullExpressionValue(json, "toString(...)");
            byte[] bytes = json.getBytes(Charsets.UTF_8);
            Intrinsics.checkNotNullExpressionValue(bytes, "getBytes(...)");

            DownloadRequest request = download.getDownloadRequest(startId, bytes);
            DownloadManager manager = offlineManager.downloadManager;
            manager.addDownload(request);
            offlineManager.syncDownloadMode();
            offlineManager.scheduleJob();
            result = Unit.INSTANCE;
        } catch (Throwable error) {
            result = new Result.Failure(error);
        }

        Function1 callback = (Function1) this.extra;
        // Success invokes the callback with true; failure first queues the pending update and then
        // invokes it with false.
        if (!(result instanceof Result.Failure)) {
            Unit unit = (Unit) result;
            callback.invoke(Boolean.TRUE);
        }
        Throwable error = result instanceof Result.Failure ? ((Result.Failure) result).exception : null;
        if (error != null) {
            offlineManager.getClass();
            JsonPendingUpdate pendingOp = new JsonPendingUpdate(3, startId);

            offlineManager.jsonStore.update(pendingOp);
            callback.invoke(Boolean.FALSE);
        }

        // Cleanup runs on both paths: the id leaves activeDownloads before the listeners are
        // notified.
        offlineManager.activeDownloads.remove(startId);

        // release() stops the media preparer (at most once) and releases the track selector
        // and the renderer capabilities.
        download.release();

        offlineManager.notifyListeners();
    }

    /**
     * Diff role: owner is the old list, data the new list, context the ChannelListView2 and extra
     * the new value map. Contents match only if key, title text, enabled flag and per-key value
     * all match; for example, the same key and title with enabled changing from false to true give
     * false.
     */
    public boolean areContentsTheSame(int oldListPos, int newListPos) {
        ChannelListView2 listView = (ChannelListView2) this.context;

        Object oldItem = ((java.util.ArrayList) this.owner).get(oldListPos);
        Object newItem = ((java.util.ArrayList) this.data).get(newListPos);

        String oldId = (String) listView.keySelector.invoke(oldItem);
        Object newId = listView.keySelector.invoke(newItem);

        if (!Intrinsics.areEqual(oldId, newId)) {
            return false;
        }

        String oldTitle = listView.titleSelector.invoke(((java.util.ArrayList) this.owner).get(oldListPos)).toString();
        String newTitle = listView.titleSelector.invoke(((java.util.ArrayList) this.data).get(newListPos)).toString();

        if (!Intrinsics.areEqual(oldTitle, newTitle)) {
            return false;
        }

        boolean oldEnabled = (Boolean) listView.isEnabledItem.invoke(((java.util.ArrayList) this.owner).get(oldListPos));
        boolean newEnabled = (Boolean) listView.isEnabledItem.invoke(((java.util.ArrayList) this.data).get(newListPos));

        if (oldEnabled != newEnabled) {
            return false;
        }

        // Both maps are read with oldId, which equals newId here; a key absent from both maps
        // gives null on each side, which counts as unchanged.
        Object oldState = listView.itemValues.get(oldId);
        Object newState = ((java.util.LinkedHashMap) this.extra).get(oldId);

        return Intrinsics.areEqual(oldState, newState);
    }

    /**
     * Positions hold the same item when keySelector returns equal keys, and two null keys count as
     * equal.
     */
    public boolean areItemsTheSame(int oldListPos, int newListPos) {
        ChannelListView2 listView = (ChannelListView2) this.context;
        Object oldItem = ((java.util.ArrayList) this.owner).get(oldListPos);
        Object newItem = ((java.util.ArrayList) this.data).get(newListPos);
        Object oldKey = listView.keySelector.invoke(oldItem);
        Object newKey = listView.keySelector.invoke(newItem);
        return Intrinsics.areEqual(oldKey, newKey);
    }

    /**
     * Writes hiddenSet under "live_hidden_groups_" + key (key "abc" gives
     * "live_hidden_groups_abc") only on PinResult.SUCCESS, which also holds when no PIN is
     * configured. A null pin is checked as an empty string. Any other result goes to
     * handlePinResult, a throw becomes a toast, and the callback gets true only on success.
     */
    public static void saveHiddenGroups(GroupListSource source, SettingCallback callback, MainActivity activity, String key, Set hiddenSet, String pin) {
        Object outcome;
        try {
            PinManager appSettings = activity.appSettings;
            if (appSettings == null) {
                Intrinsics.throwUninitializedPropertyAccessException("appSettings");
                throw null;
            }

            PinResult result;
            // The lock spans both the PIN check and the write, so code holding the same lock
            // cannot run between them.
            synchronized (PinManager.LOCK) {
                if (appSettings.isPinConfigured()) {
                    String enteredPin;
                    if (pin == null) {
                        enteredPin = "";
                    } else {
                        enteredPin = pin;
                    }

                    result = appSettings.verifyPin(enteredPin);
                } else {
                    result = PinResult.SUCCESS;
                }

                if (result == PinResult.SUCCESS) {
                    LibraryStore prefs = activity.libraryPreferences;
                    if (prefs == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("libraryPreferences");
                        throw null;
                    }

                    SharedPreferences.Editor editor = prefs.libraryPreferences.edit();
                    String listKey = "live_hidden_groups_".concat(key);
                    // putStringSet receives a set built from hiddenSet rather than hiddenSet
                    // itself.
                    Set serializedSet = CollectionsKt.toSet(hiddenSet);
                    editor.putStringSet(listKey, serializedSet).apply();
                }
            }

            outcome = result;
        } catch (Throwable error) {
            outcome = new Result.Failure(error);
        }

        // A failure maps to null here, which is how the else branch separates a thrown error from
        // a non-SUCCESS PinResult.
        PinResult pinResult = (PinResult) (outcome instanceof Result.Failure ? null : outcome);

        Boolean success;
        if (pinResult == PinResult.SUCCESS) {
            success = Boolean.TRUE;
        } else {
            if (pinResult != null) {
                Set contentTypes = MainActivity.contentTypes;
                activity.handlePinResult(pinResult);
            } else {
                MainActivity ownerActivity = (MainActivity) source.owner;
                String message = LocalizedStrings.translate(ownerActivity, "Could not save changes.");
                activity.showToast(message);
            }

            success = Boolean.FALSE;
        }

        callback.invoke(success);
    }
}
