package app.lordalix.ui;

import android.content.SharedPreferences;
import android.view.View;

import app.lordalix.MainActivity;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class AsyncLoadTask implements Runnable {
    public final int kind;
    public final Object input;
    public final MainActivity activity;
    public final int requestId;
    public final long generation;
    public final String key;
    public final Object holder;
    public final Serializable extra;
    public final Object payload;
    public final Object store;

    public AsyncLoadTask(X0.e_2 input, MainActivity activity, int requestId, long generation, String key, SubtitleSettings holder, String extra, List payload, SharedPreferences store) {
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
                LibraryPreferences libraryPreferences = activity.libraryPreferences;
                if (libraryPreferences == null) {
                    k1.f_2.g("libraryPreferences");
                    throw null;
                }
                Set savedGroups = libraryPreferences.savedGroups(libraryKey);
                Set removedGroups = activity.removedGroups(libraryKey, key);
                long generation = this.generation;
                List cached = activity.listCache.getCached(key, generation);
                XtreamCatalog catalog;
                if (cached == null && k1.f_2.a(source != null ? source.type : null, "xtream")) {
                    ConcurrentHashMap catalogs = activity.xtreamCatalogs;
                    XtreamCatalog found;
                    try {
                        found = (XtreamCatalog) catalogs.get(libraryKey);
                        // A catalog built for another source is replaced by a fresh one
                        if (found == null || !k1.f_2.a(found.source, source)) {
                            found = new XtreamCatalog(activity, source, key, activity.categoryStore(), false, 240);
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
                if (cached != null) {
                    groups = PlaylistUtilsKt.groupNames(cached);
                } else if (catalog != null) {
                    groups = Y0.l_2.H0(catalog.groups.keySet());
                } else if (source != null && activity.categoryStore().hasCategories(source, key)) {
                    Iterable categories = activity.categoryStore().categories(source, key);
                    ArrayList names = new ArrayList<>(Y0.o_2.k0(categories, 10));
                    for (X0.a_2 pair : (Iterable<X0.a_2>) categories) {
                        names.add((String) pair.i);
                    }
                    groups = names;
                } else {
                    groups = Y0.u_2.i;
                }
                ArrayList visible = new ArrayList<>();
                for (Object group : groups) {
                    String name = (String) group;
                    if (!removedGroups.contains(name)) {
                        AppSettings appSettings = activity.appSettings;
                        if (appSettings == null) {
                            k1.f_2.g("appSettings");
                            throw null;
                        }
                        if (!appSettings.isGroupBlocked(libraryKey, name)) {
                            visible.add(group);
                        }
                    }
                }
                LibraryPreferences preferences = activity.libraryPreferences;
                if (preferences == null) {
                    k1.f_2.g("libraryPreferences");
                    throw null;
                }
                List ordered = preferences.applyOrder(libraryKey, "groups", visible, new GroupLambda(28));
                activity.runOnUiThread(new GroupsRenderTask(activity, (ListTarget) this.holder, source, this.requestId, (k1.j_2) this.extra, generation, (View) this.payload, key, ordered, cached, catalog, savedGroups, (ListState) this.store));
                return;
            }
            default: {
                Set contentTypes = MainActivity.contentTypes;
                X0.e_2 result = (X0.e_2) this.input;
                if (result != null) {
                    File file = (File) result.i;
                    String language = (String) result.j;
                    String label = (String) result.k;
                    MainActivity activity = this.activity;
                    // Only apply the download if the same playback is still running
                    if (!activity.isLoading2 && activity.playerActive && activity.playRequestId == this.requestId
                            && activity.playSession == this.generation && k1.f_2.a(activity.currentStreamKey, this.key)) {
                        SubtitleSettings settings = (SubtitleSettings) this.holder;
                        SharedPreferences prefs = settings.prefs;
                        if (prefs.getBoolean("subs_default_on", true) && activity.subtitlesSupported()) {
                            PlaybackItem item = activity.currentItem;
                            String currentKey = item != null ? activity.subtitleKey(item) : null;
                            String expectedKey = (String) this.extra;
                            if (k1.f_2.a(currentKey, expectedKey) && prefs.getBoolean("subtitle_auto_download", true)
                                    && settings.languages().equals((List) this.payload)) {
                                ((SharedPreferences) this.store).edit().putString(expectedKey, file.getAbsolutePath() + "|" + language).apply();
                                String uri = B.O_2.c("file://", file.getAbsolutePath());
                                String name = file.getName();
                                k1.f_2.d(name, "getName(...)");
                                MainActivity.attachSubtitle(activity, uri, name, language, 16);
                                List defaults = SubtitleSettings.DEFAULT_LANGUAGES;
                                activity.showToast("Subtitles: " + PlaylistUtilsKt.languageLabel(language) + " (" + label + ")");
                            }
                        }
                    }
                }
                return;
            }
        }
    }

    public AsyncLoadTask(MainActivity activity, CacheKey input, String key, long generation, ListTarget holder, int requestId, k1.j_2 extra, View payload, ListState store) {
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
