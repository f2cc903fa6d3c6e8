/*
 * Runs one of two background jobs, chosen by which constructor built it. The group-listing job
 * (kind 0) works out which category names of a library to show. It takes them from the
 * generation-checked list cache, an Xtream category catalog or the stored categories, drops
 * excluded ones, applies the saved order and passes the result to a GroupsRenderTask on the UI
 * thread. The subtitle job (any other kind) applies a downloaded subtitle file only while the
 * activity still plays the same request. The untyped fields hold different types for each job, so
 * each branch casts them back to what its constructor stored.
 */
package app.lordalix.ui;

import android.content.SharedPreferences;
import android.view.View;

import app.lordalix.MainActivity;
import app.audio.ResultFormatter;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import kotlin.Pair;
import kotlin.Triple;
import kotlin.collections.CollectionsKt;
import kotlin.collections.EmptyList;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;

public final class AsyncLoadTask implements Runnable {
    /**
     * Selects the branch in run(): 0 for the group-listing constructor, 1 for the subtitle
     * constructor.
     */
    public final int kind;
    public final Object input;
    public final MainActivity activity;
    public final int requestId;
    public final long generation;
    public final String key;
    public final Object holder;
    /**
     * A Ref.IntRef for the group job and the expected subtitle key string for the subtitle job. In
     * the same way, payload is a View or a List, and store is a BrowseState or SharedPreferences.
     */
    public final Serializable extra;
    public final Object payload;
    public final Object store;

    /**
     * Subtitle job: input is the (file, language, label) triple of the download, or null when
     * nothing was found; requestId, generation and key identify the playback it was started for.
     */
    public AsyncLoadTask(Triple input, MainActivity activity, int requestId, long generation, String key, PlaybackSettings holder, String extra, List payload, SharedPreferences store) {
        this.kind = 1;
        this.input = input;
        this.activity = activity;
        this.requestId = requestId;
        this.generation = generation;
        this.key = key;
        this.holder = holder;
        this.extra = extra;
        this.payload = payload;
        this.store = store;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.kind) {
            case 0: {
                Set contentTypes = MainActivity.contentTypes;
                MainActivity activity = this.activity;
                CacheKey source = (CacheKey) this.input;
                String key = this.key;
                String libraryKey = activity.libraryKey(source, key);
                LibraryStore libraryPreferences = activity.libraryPreferences;
                if (libraryPreferences == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("libraryPreferences");
                    throw null;
                }
                // Saved favorite groups are only passed on to the renderer; they do not filter the
                // list built here.
                Set savedGroups = libraryPreferences.getFavoriteGroups(libraryKey);
                Set removedGroups = activity.removedGroups(libraryKey, key);
                long generation = this.generation;
                // Null unless the list cache holds this kind for the same generation, so a list
                // cached before an invalidation is never used here.
                List cached = activity.listCache.getCached(key, generation);
                CategoryIndexCache catalog;
                // A catalog is only looked up or built when no cached list exists and the source
                // type is xtream; other sources fall through to the category store.
                if (cached == null && Intrinsics.areEqual(source != null ? source.type : null, "xtream")) {
                    ConcurrentHashMap catalogs = activity.xtreamCatalogs;
                    CategoryIndexCache found;
                    try {
                        found = (CategoryIndexCache) catalogs.get(libraryKey);
                        // A catalog built for another source is replaced by a fresh one
                        if (found == null || !Intrinsics.areEqual(found.source, source)) {
                            found = new CategoryIndexCache(activity, source, key, activity.categoryStore(), false, 240);
                            catalogs.putIfAbsent(libraryKey, found);
                        }
                    } catch (Throwable e) {
                        found = null;
                    }
                    catalog = found;
                } else {
                    catalog = null;
                }
                Iterable groups;
                // Group names come from the first available of: the cached list, the catalog's
                // group ids, the first elements of the stored category pairs, or else an empty
                // list.
                if (cached != null) {
                    groups = PlaylistUtilsKt.groupByCategory(cached);
                } else if (catalog != null) {
                    groups = CollectionsKt.toList(catalog.groupIds.keySet());
                } else if (source != null && activity.categoryStore().hasCategories(source, key)) {
                    Iterable categories = activity.categoryStore().categories(source, key);
                    ArrayList names = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(categories, 10));
                    for (Pair pair : (Iterable<Pair>) categories) {
                        names.add((String) pair.getFirst());
                    }
                    groups = names;
                } else {
                    groups = EmptyList.INSTANCE;
                }
                ArrayList visible = new ArrayList<>();
                // Keeps a group only if it is not in the removed set and appSettings does not
                // report it for this library; for groups A, B, C with B removed, the visible list
                // is A, C.
                for (Object group : groups) {
                    String name = (String) group;
                    if (!removedGroups.contains(name)) {
                        PinManager appSettings = activity.appSettings;
                        if (appSettings == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("appSettings");
                            throw null;
                        }
                        if (!appSettings.hasCategory(libraryKey, name)) {
                            visible.add(group);
                        }
                    }
                }
                LibraryStore preferences = activity.libraryPreferences;
                if (preferences == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("libraryPreferences");
                    throw null;
                }
                // Applies the library's saved ordering under the groups key to the filtered names.
                List ordered = preferences.applyOrder(libraryKey, "groups", visible, new TransformFunction(28));
                // View work has to run on the main thread, so rendering is posted there with every
                // input, including the cached list, catalog and favorites.
                activity.runOnUiThread(new GroupsRenderTask(activity, this.holder, source, this.requestId, (Ref.IntRef) this.extra, generation, (View) this.payload, key, ordered, cached, catalog, savedGroups, (BrowseState) this.store));
                return;
            }
            default: {
                Set contentTypes = MainActivity.contentTypes;
                Triple result = (Triple) this.input;
                // A null triple means no subtitle was downloaded, so nothing happens.
                if (result != null) {
                    File file = (File) result.getFirst();
                    String language = (String) result.getSecond();
                    String label = (String) result.getThird();
                    MainActivity activity = this.activity;
                    // Only apply the download if the same playback is still running
                    if (!activity.isLoading2 && activity.playerActive && activity.playRequestId == this.requestId
                            && activity.playSession == this.generation && Intrinsics.areEqual(activity.currentStreamKey, this.key)) {
                        // The request id, session and stream key all have to match, so a late
                        // download for an earlier stream is dropped.
                        PlaybackSettings settings = (PlaybackSettings) this.holder;
                        SharedPreferences prefs = settings.prefs;
                        // Both preferences default to true, so a missing setting counts as
                        // enabled; the activity must also report subtitle support.
                        if (prefs.getBoolean("subs_default_on", true) && activity.subtitlesSupported()) {
                            ChannelEntry item = activity.currentItem;
                            String currentKey = item != null ? activity.subtitleKey(item) : null;
                            String expectedKey = (String) this.extra;
                            // Skipped when the current item now maps to another subtitle key, or
                            // when the preferred languages changed after the download started.
                            if (Intrinsics.areEqual(currentKey, expectedKey) && prefs.getBoolean("subtitle_auto_download", true)
                                    && settings.getPreferredSubtitleLanguages().equals((List) this.payload)) {
                                ((SharedPreferences) this.store).edit().putString(expectedKey, file.getAbsolutePath() + "|" + language).apply();
                                String uri = ResultFormatter.concat("file://", file.getAbsolutePath());
                                String name = file.getName();
                                Intrinsics.checkNotNullExpressionValue(name, "getName(...)");
                                MainActivity.attachSubtitle(activity, uri, name, language, 16);
                                activity.showToast("Subtitles: " + PlaylistUtilsKt.languageLabel(language) + " (" + label + ")");
                            }
                        }
                    }
                }
                return;
            }
        }
    }

    /**
     * Group-listing job: input is the library source, key the content kind, and generation the
     * list-cache generation the request was made under. key must be live, movie or series, since
     * the list cache rejects other kinds with an exception.
     */
    public AsyncLoadTask(MainActivity activity, CacheKey input, String key, long generation, Object holder, int requestId, Ref.IntRef extra, View payload, BrowseState store) {
        this.kind = 0;
        this.activity = activity;
        this.input = input;
        this.key = key;
        this.generation = generation;
        this.holder = holder;
        this.requestId = requestId;
        this.extra = extra;
        this.payload = payload;
        this.store = store;
    }
}
