/*
 * Carries one step of channel searching or list loading for MainActivity, with mode choosing the
 * step. The search path collects matches for movies and series, either from the cache store or
 * from freshly loaded lists, and posts them to the UI thread in a SearchResultsPoster. The apply
 * path stores a loaded list in ListCache and then replaces, refreshes or rebuilds the activity's
 * channel list. The two constructors assign the same fields in a different argument order, so what
 * a field holds depends on the constructor used. A loaded list is applied only while the activity
 * still matches the source, kind and counters captured with the task.
 */
package app.lordalix.ui;

import android.app.Dialog;

import app.lordalix.MainActivity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

import kotlin.Result;
import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;
import kotlin.text.StringsKt;
public final class LoadTask implements Runnable {
    public final MainActivity activity;
    public final CacheKey source;
    public final String kind;
    /**
     * In mode 2 these are compared with the activity's currentSize and resetCount to detect a
     * stale result; in search modes they are passed through to SearchResultsPoster.
     */
    public final int rangeStart;
    public final int rangeEnd;
    /**
     * Typed as Object because its content differs by mode: in the search modes it is an AppHost
     * that is passed on to SearchResultsPoster.
     */
    public final Object payload;
    /**
     * In mode 2 it is compared with ListCache.generation; in search mode it is passed to loadList.
     */
    public final long requestId;
    public final int limit;
    public final int mode;


    /**
     * Always mode 2. payload is the loaded list or a Result.Failure.
     */
    public LoadTask(MainActivity activity, CacheKey source, String kind, int rangeStart, int rangeEnd, Object payload, long requestId, int limit) {
        this.mode = 2;
        this.activity = activity;
        this.source = source;
        this.kind = kind;
        this.rangeStart = rangeStart;
        this.rangeEnd = rangeEnd;
        this.payload = payload;
        this.requestId = requestId;
        this.limit = limit;

    }


    /**
     * Used for search tasks. Here requestId comes before the range and limit, and payload is an
     * AppHost.
     */
    public LoadTask(MainActivity activity, CacheKey cacheKey, String contentType, long j, int i, int i2, int i3, AppHost catalogView, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.source = cacheKey;
        this.kind = contentType;
        this.requestId = j;
        this.rangeStart = i;
        this.rangeEnd = i2;
        this.limit = i3;
        this.payload = catalogView;

    }



    // Mode 0 schedules the search in the background, mode 1 searches movies and series,
    // any other mode applies a loaded list on the UI thread.
    @Override
    public void run() {
        switch (this.mode) {
            case 0:
                MainActivity main = this.activity;
                // The copy keeps every field and only switches mode to 1, so the search itself
                // runs on backgroundExecutor.
                main.backgroundExecutor.execute(new LoadTask(main, this.source, this.kind, this.requestId, this.rangeStart, this.rangeEnd, this.limit, (AppHost) this.payload, 1));
                break;
            case 1:
                // matches maps each entry found to the content type it came from. LinkedHashMap
                // keeps first-found order, and an entry equal to an earlier one keeps its position
                // but takes the later type.
                LinkedHashMap matches = new LinkedHashMap();
                // failed records that at least one list load threw; the remaining content type is
                // still searched.
                Ref.BooleanRef failed = new Ref.BooleanRef();
                Iterator contentTypeIterator = ArraysKt.asList(new String[]{"movie", "series"}).iterator();
                while (contentTypeIterator.hasNext()) {
                    String ct = (String) contentTypeIterator.next();
                    Set excludedGroups = this.activity.getExcludedKeys(this.activity.buildSourceKey(this.source, ct), ct);
                    // In search mode kind holds the query text, which is trimmed before use.
                    String groupType = this.kind;
                    // Xtream sources that have a stored index for this content type are searched
                    // through the cache store; every other case loads the full list and filters it
                    // by name here.
                    if (Intrinsics.areEqual(this.source.type, "xtream") && this.activity.getCacheStore().hasIndex(this.source, ct)) {
                        Iterable<ChannelEntry> cached = this.activity.getCacheStore().search(this.source, ct, null, StringsKt.trim(groupType).toString(), 500, 0, this.activity.buildPlaybackRequest(this.source, ct));
                        Collection collection = new ArrayList();
                        for (Object entry : cached) {
                            ChannelEntry channel = (ChannelEntry) entry;
                            // An entry is kept only if its group is not excluded and its key is
                            // not in the hidden set for this source and type. If
                            // libraryPreferences is not initialised, a Kotlin
                            // uninitialized-property exception is thrown.
                            if (!excludedGroups.contains(channel.group)) {
                                LibraryStore libraryStore = this.activity.libraryPreferences;
                                if (libraryStore == null) {
                                    Intrinsics.throwUninitializedPropertyAccessException("libraryPreferences");
                                    throw null;
                                }
                                Set set = libraryStore.getHiddenChannels(this.activity.buildSourceKey(this.source, ct));
                                LibraryStore libraryStore2 = this.activity.libraryPreferences;
                                if (libraryStore2 == null) {
                                    Intrinsics.throwUninitializedPropertyAccessException("libraryPreferences");
                                    throw null;
                                }
                                if (!set.contains(LibraryStore.cacheKey(this.source, channel))) {
                                    collection.add(entry);
                                }
                            }
                        }
                        for (ChannelEntry item : (List<ChannelEntry>) collection) {
                            matches.put(item, ct);
                        }
                    } else {
                        Object loadResult;
                        try {
                            loadResult = this.activity.clock.loadList(ct, this.requestId);
                        } catch (Throwable th) {
                            loadResult = new Result.Failure(th);
                        }
                        // A failed load sets failed and becomes null, so the filtering below is
                        // skipped for this type.
                        if ((loadResult instanceof Result.Failure ? ((Result.Failure) loadResult).exception : null) != null) {
                            failed.element = true;
                            loadResult = null;
                        }
                        Iterable<ChannelEntry> loaded = (List) loadResult;
                        if (loaded != null) {
                            Collection collection2 = new ArrayList();
                            for (Object entry : loaded) {
                                ChannelEntry channel2 = (ChannelEntry) entry;
                                if (!excludedGroups.contains(channel2.group)) {
                                    String normalized = StringsKt.trim(groupType).toString();
                                    // Name matching ignores case: a query of news matches an entry
                                    // named World NEWS.
                                    if (StringsKt.contains(channel2.name, normalized, true)) {
                                        LibraryStore libraryStore3 = this.activity.libraryPreferences;
                                        if (libraryStore3 == null) {
                                            Intrinsics.throwUninitializedPropertyAccessException("libraryPreferences");
                                            throw null;
                                        }
                                        Set set2 = libraryStore3.getHiddenChannels(this.activity.buildSourceKey(this.source, ct));
                                        LibraryStore libraryStore4 = this.activity.libraryPreferences;
                                        if (libraryStore4 == null) {
                                            Intrinsics.throwUninitializedPropertyAccessException("libraryPreferences");
                                            throw null;
                                        }
                                        if (!set2.contains(LibraryStore.cacheKey(this.source, channel2))) {
                                            collection2.add(entry);
                                        }
                                    }
                                }
                            }
                            for (ChannelEntry item : (List<ChannelEntry>) collection2) {
                                matches.put(item, ct);
                            }
                        }
                    }
                }
                // The matches are handed to the UI thread together with the range, limit, host and
                // failed flag.
                this.activity.runOnUiThread(new SearchResultsPoster(this.activity, this.rangeStart, this.source, this.rangeEnd, this.limit, (AppHost) this.payload, matches, failed));
                break;
            default:
                // The pending flag is cleared even when the result is discarded below.
                this.activity.hasPendingPlayback = false;
                // The list is applied only if the activity still shows the same source, kind and
                // counters as when the load started, no search query is active and the load did
                // not fail; otherwise the task ends with no further effect.
                if (this.activity.isEpgAvailable && !this.activity.isLoading2 && Intrinsics.areEqual(this.activity.currentSource, this.source) && Intrinsics.areEqual(this.activity.contentType2, this.kind) && this.activity.currentSize == this.rangeStart && this.activity.resetCount == this.rangeEnd && this.activity.currentQuery == null && !(this.payload instanceof Result.Failure)) {
                    List<ChannelEntry> list = (List) this.payload;
                    ListCache cache = this.activity.clock;
                    synchronized (cache.lock) {
                        // Throws IllegalArgumentException if kind is not one of
                        // ListCache.VALID_KINDS. The check runs under the lock, before the
                        // generation test.
                        if (!ListCache.VALID_KINDS.contains(this.kind)) {
                            throw new IllegalArgumentException("Failed requirement.");
                        }
                        // Only store the result if no newer request has replaced it.
                        if (this.requestId == cache.generation) {
                            cache.putCached(this.kind, CollectionsKt.toList(list));
                        }
                    }
                    boolean changed = true;
                    // appended is true for a non-live kind while isBusy holds and the list is
                    // exactly limit long, for example a limit of 200 with 200 movie entries. Such
                    // a list only replaces the channel list, with no refresh or rebuild.
                    boolean appended = this.activity.isBusy && !this.kind.equals("live") && list.size() == this.limit;
                    // For a live list that differs from the current one but yields equal preview
                    // items, only the list is replaced.
                    if (this.kind.equals("live") && !Intrinsics.areEqual(this.activity.channelList2, list) && MainActivity.toPreviewItems(this.activity.channelList2).equals(MainActivity.toPreviewItems(list))) {
                        this.activity.updateChannelList(this.kind, list);
                    } else if (!Intrinsics.areEqual(this.activity.channelList2, list) && !appended) {
                        this.activity.updateChannelList(this.kind, list);
                        this.activity.refreshSelectedCategory();
                        // While player mode, cache settings, a showing loading or active dialog,
                        // the search view or a channel filter is present, only contentLoaded is
                        // set; otherwise the layout is rebuilt at once.
                        if (this.activity.inPlayerMode || this.activity.cacheSettings != null || ((this.activity.loadingDialog != null && this.activity.loadingDialog.isShowing()) || ((this.activity.activeDialog != null && this.activity.activeDialog.isShowing()) || this.activity.searchView != null || this.activity.channelFilter != null))) {
                            this.activity.contentLoaded = changed;
                            break;
                        } else {
                            this.activity.rebuildLayout();
                            break;
                        }
                    } else if (appended) {
                        this.activity.updateChannelList(this.kind, list);
                    }
                }
                break;
        }

    }
}
