package app.lordalix.ui;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Looper;


import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.collections.EmptyList;
import kotlin.io.CloseableKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;
import kotlin.text.StringsKt;

public final class CatalogRepository {
    public final Context appContext;
    public final CatalogStore database;
    public final ConcurrentHashMap stateCache;

    public CatalogRepository(Context context, File file) {
        appContext = context.getApplicationContext();
        database = new CatalogStore(appContext, file);
        stateCache = new ConcurrentHashMap<>();
    }

    // Pages through the live items in pages of 512 and returns the first one the predicate accepts.
    public static final ChannelEntry findLiveItem(CatalogRepository repository, CacheKey episode, Function2 progressTracker, CatalogueAction predicate, String str) {
        int offset = 0;
        while (!Thread.currentThread().isInterrupted()) {
            List page = repository.queryPage(episode, "live", str, "", 512, offset, progressTracker);
            ChannelEntry match = null;
            for (Object item : page) {
                if ((Boolean) predicate.invoke(item)) {
                    match = (ChannelEntry) item;
                    break;
                }
            }
            if (match != null) {
                return match;
            }
            if (page.size() < 512) {
                return null;
            }
            offset += page.size();
        }
        return null;
    }

    public static void saveItems$default(CatalogRepository repository, CacheKey episode, List list, String str, int mask) {
        repository.saveItems(episode, list, (mask & 4) != 0 ? "live" : str, false);
    }

    public final ChannelEntry getAdjacentItem(CacheKey episode, String fromId, int i, boolean z, String str, Function2 progressTracker) {
        CatalogStore catalogStore = this.database;
        int currentIndex = -1;
        // Only a single step backwards or forwards is supported.
        if (ArraysKt.asList(new Integer[]{-1, 1}).contains(i)) {
            int target = 0;
            int count;
            synchronized (catalogStore.lock) {
                if (Intrinsics.areEqual(episode.type, "m3u") && catalogStore.context != null) {
                    CatalogStore2 m3uStore = catalogStore.m3uStore();
                    count = CatalogRepository.unchecked(() -> m3uStore.queryItems(episode, str, "", Integer.MAX_VALUE, 0)).size();
                } else if (!CatalogStore.isSupported(episode, "live")) {
                    count = 0;
                } else {
                    String sourceKey = CatalogStore.sourceKey(episode);
                    List<String> args = new ArrayList<>();
                    StringBuilder builder = new StringBuilder("SELECT COUNT(*) FROM catalog_item WHERE source_key=? AND kind=?");
                    args.add(sourceKey);
                    args.add("live");
                    if (str != null) {
                        builder.append(" AND group_name=?");
                        args.add(str);
                    }
                    Cursor query = catalogStore.openDatabase().query(builder.toString(), args.toArray(new String[0]));
                    try {
                        count = query.moveToFirst() ? query.getInt(0) : 0;
                    } catch (Throwable e) {
                        CloseableKt.closeFinally(query, e);
                        throw e;
                    }
                    query.close();
                }
            }
            if (count > 0) {
                synchronized (catalogStore.lock) {
                    if (Intrinsics.areEqual(episode.type, "m3u") && catalogStore.context != null) {
                        CatalogStore2 m3uStore = catalogStore.m3uStore();
                        int index = 0;
                        for (ChannelEntry channelEntry : (List<ChannelEntry>) CatalogRepository.unchecked(() -> m3uStore.queryItems(episode, str, "", Integer.MAX_VALUE, 0))) {
                            if (Intrinsics.areEqual(channelEntry.id, fromId)) {
                                currentIndex = index;
                                break;
                            }
                            index++;
                        }
                    } else if (CatalogStore.isSupported(episode, "live") && !StringsKt.isBlank(fromId)) {
                        String sourceKey = CatalogStore.sourceKey(episode);
                        List<String> args = new ArrayList<>();
                        StringBuilder builder = new StringBuilder("SELECT id FROM catalog_item WHERE source_key=? AND kind=?");
                        args.add(sourceKey);
                        args.add("live");
                        if (str != null) {
                            builder.append(" AND group_name=?");
                            args.add(str);
                        }
                        builder.append(" ORDER BY category_order ASC, name ASC");
                        Cursor query = catalogStore.openDatabase().query(builder.toString(), args.toArray(new String[0]));
                        try {
                            int index = 0;
                            while (query.moveToNext()) {
                                if (Intrinsics.areEqual(query.getString(0), fromId)) {
                                    currentIndex = index;
                                    break;
                                }
                                index++;
                            }
                        } catch (Throwable e) {
                            CloseableKt.closeFinally(query, e);
                            throw e;
                        }
                        query.close();
                    }
                }
                // An unknown start item begins at the first item going forwards, or at the last going backwards.
                if (currentIndex < 0) {
                    if (i <= 0) {
                        target = count - 1;
                    }
                } else {
                    target = currentIndex + i;
                }
                if (target < 0 || target >= count) {
                    if (!z || count <= 1) {
                        return null;
                    }
                    target = Math.floorMod(target, count);
                }
                return (ChannelEntry) CollectionsKt.firstOrNull(catalogStore.listItems(episode, "live", str, "", 1, target, progressTracker));
            }
        }
        return null;
    }

    public final ChannelEntry findItemByChannelNumber(CacheKey episode, String str, Function2 progressTracker) {
        CatalogStore catalogStore = this.database;
        synchronized (catalogStore.lock) {
            String trim = StringsKt.trimStart(str, '0');
            if (trim.length() == 0) {
                trim = "0";
            }
            if (Intrinsics.areEqual(episode.type, "m3u") && catalogStore.context != null) {
                CatalogStore2 m3uStore = catalogStore.m3uStore();
                List items = CatalogRepository.unchecked(() -> m3uStore.queryItems(episode, null, "", Integer.MAX_VALUE, 0));
                ArrayList<ChannelEntry> channels = new ArrayList<>();
                for (Object item : items) {
                    if (!((ChannelEntry) item).series) {
                        channels.add((ChannelEntry) item);
                    }
                }
                for (ChannelEntry channelEntry : channels) {
                    if (StringsKt.isBlank(channelEntry.channelNumber)) {
                        continue;
                    }
                    String trim2 = StringsKt.trimStart(StringsKt.trim((CharSequence) channelEntry.channelNumber).toString(), '0');
                    if (trim2.length() == 0) {
                        trim2 = "0";
                    }
                    if (trim2.equals(trim)) {
                        return channelEntry;
                    }
                }
                return null;
            } else if (!CatalogStore.isSupported(episode, "live")) {
                return null;
            } else {
                Cursor query = catalogStore.openDatabase().query("SELECT id,name,group_name,channel_number,category_order,artwork,epg_id,rating,ext,added FROM catalog_item WHERE source_key=? AND kind=? AND channel_number!='' ORDER BY category_order ASC, name ASC", new String[]{CatalogStore.sourceKey(episode), "live"});
                ChannelEntry next = null;
                try {
                    for (Object item : CatalogStore.readItems(query, "live", progressTracker)) {
                        ChannelEntry channelEntry2 = (ChannelEntry) item;
                        if (channelEntry2.series) {
                            continue;
                        }
                        String trim3 = StringsKt.trimStart(StringsKt.trim((CharSequence) channelEntry2.channelNumber).toString(), '0');
                        if (trim3.length() == 0) {
                            trim3 = "0";
                        }
                        if (trim3.equals(trim)) {
                            next = channelEntry2;
                            break;
                        }
                    }
                } catch (Throwable e) {
                    CloseableKt.closeFinally(query, e);
                    throw e;
                }
                query.close();
                return next;
            }
        }
    }

    public final void clearAll() {
        CatalogStore catalogStore = this.database;
        synchronized (catalogStore.lock) {
            if (catalogStore.context != null) {
                CatalogStore2 m3uStore = catalogStore.m3uStore();
                synchronized (m3uStore.lock) {
                    PlaylistUtilsKt.logMessage(m3uStore.openDatabase(),
                            "DELETE FROM catalog_meta WHERE source_key IN(SELECT DISTINCT source_key FROM m3u_item)");
                    PlaylistUtilsKt.logMessage(m3uStore.openDatabase(), "DELETE FROM m3u_item");
                }
            }
            SqlDatabase openDatabase = catalogStore.openDatabase();
            openDatabase.delete("catalog_item", null, null);
            openDatabase.delete("catalog_meta", null, null);
        }
        this.stateCache.clear();
    }

    public final void closeDatabases() {
        CatalogStore catalogStore = this.database;
        synchronized (catalogStore.lock) {
            SqlDatabase db = catalogStore.database;
            if (db != null) {
                db.close();
            }
            catalogStore.database = null;
            // Only touch the M3U store when it has already been created.
            if (catalogStore.m3uCache.isInitialized()) {
                CatalogStore2 m3uStore = catalogStore.m3uStore();
                if (m3uStore != null) {
                    synchronized (m3uStore.lock) {
                        SqlDatabase m3uDb = m3uStore.database;
                        if (m3uDb != null) {
                            m3uDb.close();
                        }
                        m3uStore.database = null;
                    }
                }
            }
        }
    }

    public final List getItems(CacheKey episode, String str) {
        return (List) getState(episode, str).groups;
    }

    public final boolean isLoaded(CacheKey episode, String str) {
        return getState(episode, str).present;
    }

    public final List queryPage(CacheKey episode, String str, String str2, String str3, int i, int i2, Function2 progressReporter) {
        return this.database.listItems(episode, str, str2, str3, i, i2, progressReporter);
    }

    // On the main thread only the cached state is used, so no database work happens there.
    public final Summary getState(CacheKey episode, String str) {
        String cacheKey = cacheKey(episode, str);
        boolean z = true;
        if (this.appContext == null || !Intrinsics.areEqual(Looper.myLooper(), Looper.getMainLooper())) {
            z = false;
        }
        ConcurrentHashMap concurrentHashMap = this.stateCache;
        if (z) {
            Summary summary = (Summary) concurrentHashMap.get(cacheKey);
            return summary == null ? new Summary(false, 0, (Long) null, EmptyList.INSTANCE) : summary;
        }
        Summary summary2 = new Summary(this.database.hasCatalog(episode, str), this.database.itemCount(episode, str), this.database.getUpdatedAt(episode, str), this.database.listGroups(episode, str));
        concurrentHashMap.put(cacheKey, summary2);
        return summary2;
    }

    public final List loadItems(CacheKey episode, String str, Function2 progressTracker) {
        CatalogStore catalogStore = this.database;
        synchronized (catalogStore.lock) {
            if (Intrinsics.areEqual(episode.type, "m3u") && str.equals("live") && catalogStore.context != null) {
                CatalogStore2 m3uStore = catalogStore.m3uStore();
                return CatalogRepository.unchecked(() -> m3uStore.queryItems(episode, null, "", Integer.MAX_VALUE, 0));
            } else if (!CatalogStore.isSupported(episode, str)) {
                return null;
            } else {
                String sourceKey = CatalogStore.sourceKey(episode);
                Cursor query = catalogStore.openDatabase().query("SELECT item_count FROM catalog_meta WHERE source_key=? AND kind=?", new String[]{sourceKey, str});
                int i;
                try {
                    i = query.moveToFirst() ? query.getInt(0) : 0;
                } catch (Throwable e) {
                    CloseableKt.closeFinally(query, e);
                    throw e;
                }
                query.close();
                if (i <= 0) {
                    return null;
                }
                Cursor query2 = catalogStore.openDatabase().query("SELECT id,name,group_name,channel_number,category_order,artwork,epg_id,rating,ext,added FROM catalog_item WHERE source_key=? AND kind=? ORDER BY category_order ASC, name ASC", new String[]{sourceKey, str});
                ArrayList readItems;
                try {
                    readItems = CatalogStore.readItems(query2, str, progressTracker);
                    if (readItems.isEmpty()) {
                        readItems = null;
                    }
                } catch (Throwable e) {
                    CloseableKt.closeFinally(query2, e);
                    throw e;
                }
                query2.close();
                return readItems;
            }
        }
    }

    public final Long getUpdatedAt(CacheKey episode, String str) {
        return getState(episode, str).updated;
    }

    public final void saveItems(CacheKey episode, List list, String str, boolean z) {
        if (!(list instanceof PagedChannelList)) {
            int i = 0;
            if (this.appContext == null || !Intrinsics.areEqual(Looper.myLooper(), Looper.getMainLooper())) {
                i = this.database.itemCount(episode, str);
            } else {
                Summary summary = (Summary) this.stateCache.get(cacheKey(episode, str));
                if (summary != null) {
                    i = summary.count;
                }
            }
            int size = list.size();
            // A much smaller list would replace a large stored catalog; keep the stored one unless forced.
            if (!(z || i <= 100 || size >= i || size * 2 >= i)) {
                return;
            }
            CatalogStore catalogStore = this.database;
            synchronized (catalogStore.lock) {
                if (Intrinsics.areEqual(episode.type, "m3u") && str.equals("live") && catalogStore.context != null) {
                    CatalogStore2 m3uStore = catalogStore.m3uStore();
                    m3uStore.replaceEntries(episode, list);
                } else if (CatalogStore.isSupported(episode, str)) {
                    String sourceKey = CatalogStore.sourceKey(episode);
                    SqlDatabase openDatabase = catalogStore.openDatabase();
                    openDatabase.beginTransaction2();
                    try {
                        openDatabase.delete("catalog_item", "source_key=? AND kind=?", new String[]{sourceKey, str});
                        ContentValues contentValues = new ContentValues();
                        for (ChannelEntry channelEntry : (List<ChannelEntry>) list) {
                            contentValues.clear();
                            contentValues.put("source_key", sourceKey);
                            contentValues.put("kind", str);
                            contentValues.put("id", channelEntry.id);
                            contentValues.put("name", channelEntry.name);
                            String str2 = channelEntry.group;
                            if (StringsKt.isBlank(str2)) {
                                str2 = "Other";
                            }
                            contentValues.put("group_name", str2);
                            contentValues.put("channel_number", channelEntry.channelNumber);
                            contentValues.put("category_order", Integer.valueOf(channelEntry.categoryOrder));
                            contentValues.put("artwork", channelEntry.artwork);
                            contentValues.put("epg_id", channelEntry.epgId);
                            contentValues.put("rating", channelEntry.rating);
                            String ext;
                            if (str.equals("movie")) {
                                String afterDot = StringsKt.substringAfterLast(channelEntry.url, '.', "mp4");
                                ext = StringsKt.substringBefore(afterDot, '?', afterDot);
                            } else {
                                ext = "";
                            }
                            contentValues.put("ext", ext);
                            contentValues.put("added", Long.valueOf(channelEntry.added));
                            openDatabase.insert("catalog_item", contentValues);
                        }
                        contentValues.clear();
                        contentValues.put("source_key", sourceKey);
                        contentValues.put("kind", str);
                        contentValues.put("updated_at", Long.valueOf(System.currentTimeMillis()));
                        contentValues.put("item_count", Integer.valueOf(list.size()));
                        openDatabase.insert("catalog_meta", contentValues);
                        openDatabase.setTransactionSuccessful2();
                    } finally {
                        openDatabase.endTransaction2();
                    }
                }
            }
            this.stateCache.put(cacheKey(episode, str), new Summary(this.database.hasCatalog(episode, str), this.database.itemCount(episode, str), this.database.getUpdatedAt(episode, str), this.database.listGroups(episode, str)));
        }
    }

    /**
     * Imports every item of a kind through the streaming callback and returns how many are stored
     * (= replaceAllItems); MainActionHandler uses the count to pick a full or a paged list.
     */
    public final int countItems(CacheKey episode, String str, Function1 callback) {
        return replaceAllItems(episode, str, callback);
    }

    // Items are first written under a temporary "_import" kind and only swapped in once the import is complete.
    public final int replaceAllItems(CacheKey episode, String str, Function1 callback) {
        int count;
        CatalogStore catalogStore = this.database;
        synchronized (catalogStore.lock) {
            if (!CatalogStore.isSupported(episode, str)) {
                throw new IllegalArgumentException("Failed requirement.");
            }
            String sourceKey = CatalogStore.sourceKey(episode);
            String m = str.concat("_import");
            SqlDatabase openDatabase = catalogStore.openDatabase();
            Ref.IntRef indexHolder = new Ref.IntRef();
            openDatabase.beginTransaction2();
            try {
                openDatabase.delete("catalog_item", "source_key=? AND kind=?", new String[]{sourceKey, m});
                ContentValues contentValues = new ContentValues();
                StatementWrapper compileStatement2 = openDatabase.compileStatement2();
                try {
                    compileStatement2.bindString(1, sourceKey);
                    compileStatement2.bindString(2, m);
                    callback.invoke(new CatalogueAction(compileStatement2, str, indexHolder, 0));
                } catch (Throwable e) {
                    CloseableKt.closeFinally(compileStatement2, e);
                    throw e;
                }
                CatalogRepository.unchecked(() -> { compileStatement2.close(); return null; });
                openDatabase.delete("catalog_item", "source_key=? AND kind=?", new String[]{sourceKey, str});
                openDatabase.execSQL("UPDATE catalog_item SET kind=? WHERE kind=? AND source_key=?", new String[]{str, m, sourceKey});
                String[] strArr = {sourceKey, str};
                Cursor query = openDatabase.query("SELECT COUNT(*) FROM catalog_item WHERE source_key=? AND kind=?", strArr);
                try {
                    query.moveToFirst();
                    count = query.getInt(0);
                } catch (Throwable e) {
                    CloseableKt.closeFinally(query, e);
                    throw e;
                }
                query.close();
                contentValues.clear();
                contentValues.put("source_key", sourceKey);
                contentValues.put("kind", str);
                contentValues.put("updated_at", Long.valueOf(System.currentTimeMillis()));
                contentValues.put("item_count", Integer.valueOf(count));
                openDatabase.insert("catalog_meta", contentValues);
                openDatabase.setTransactionSuccessful2();
            } finally {
                openDatabase.endTransaction2();
            }
        }
        this.stateCache.put(cacheKey(episode, str), new Summary(true, count, this.database.getUpdatedAt(episode, str), this.database.listGroups(episode, str)));
        return count;
    }

    public static String cacheKey(CacheKey episode, String str) {
        return PlaylistUtilsKt.sha256Hex(CollectionsKt.joinToString(ArraysKt.asList(new String[]{episode.type, episode.url, episode.username, episode.password, episode.id, str}), "\u0000", "", "", -1, "...", null));
    }
    // Other names the callers use for the members above.

    /** One page of items (= queryPage); pageUrl builds each item's play URL from (id, ext). */
    public final List loadChannels(CacheKey source, String kind, String group, String query, int limit, int offset, Function2 pageUrl) {
        return queryPage(source, kind, group, query, limit, offset, pageUrl);
    }

    /** Same as loadChannels / queryPage. */
    public final List search(CacheKey source, String kind, String group, String query, int limit, int offset, Function2 pageUrl) {
        return queryPage(source, kind, group, query, limit, offset, pageUrl);
    }

    /** True when the source and kind have a stored, searchable catalogue (= isLoaded; LoadTask). */
    public final boolean hasIndex(CacheKey source, String kind) {
        return isLoaded(source, kind);
    }

    /** True when a stored catalogue exists for the source and kind (= isLoaded). */
    public final boolean hasCachedItems(CacheKey source, String kind) {
        return isLoaded(source, kind);
    }

    /** Every stored item of the source and kind, or null when none is stored (= loadItems). */
    public final List cachedItems(CacheKey source, String kind, Function2 pageUrl) {
        return loadItems(source, kind, pageUrl);
    }

    /** Time of the last store for the source and kind, or null (= getUpdatedAt). */
    public final Long lastUpdated(CacheKey source, String kind) {
        return getUpdatedAt(source, kind);
    }

    /** Stores a fetched list (= saveItems). */
    public final void storeItems(CacheKey source, List list, String kind, boolean force) {
        saveItems(source, list, kind, force);
    }

    /** Kotlin default-argument form of storeItems (= saveItems$default; mask bit 4 = kind "live", bit 8 = force false). */
    public static void storeItems(CatalogRepository repository, CacheKey source, List list, String kind, int mask) {
        saveItems$default(repository, source, list, kind, mask);
    }

    /** Static default-argument form of saveItems, as PlaylistRefreshTask calls it (= saveItems$default). */
    public static void saveItems(CatalogRepository repository, CacheKey source, List list, String kind, int mask) {
        saveItems$default(repository, source, list, kind, mask);
    }

    /** Empties every stored catalogue (= clearAll). */
    public final void clear() {
        clearAll();
    }

    /** Whether a catalogue is stored for the source and kind (= isLoaded; BackgroundTask2 prefetch check). */
    public final boolean entryState(CacheKey source, String kind) {
        return isLoaded(source, kind);
    }

    /** Time of the last store for the source and kind, or null (= getUpdatedAt; BackgroundTask2 prefetch check). */
    public final Long staleRefreshKinds(CacheKey source, String kind) {
        return getUpdatedAt(source, kind);
    }

    /** One page of items (= queryPage; LibraryLoadTask); pageUrl builds each item's play URL. */
    public final List fetchEntries(CacheKey source, String kind, String group, String query, int limit, int offset, Function2 pageUrl) {
        return queryPage(source, kind, group, query, limit, offset, pageUrl);
    }

    /** True when the source and kind have a stored catalogue whose groups can be listed (= isLoaded; AsyncLoadTask). */
    public final boolean hasCategories(CacheKey source, String kind) {
        return isLoaded(source, kind);
    }

    /** The stored (group name, item count) pairs of the source and kind (= getItems; AsyncLoadTask). */
    public final List categories(CacheKey source, String kind) {
        return getItems(source, kind);
    }

    /** A call that declares checked exceptions, run where the (Kotlin-born) caller declares none: they pass unchanged. */
    public interface CheckedCall<T> {
        T call() throws Exception;
    }

    public static <T> T unchecked(CheckedCall<T> call) {
        try {
            return call.call();
        } catch (Exception e) {
            throw CatalogRepository.<RuntimeException>sneaky(e);
        }
    }

    @SuppressWarnings("unchecked")
    private static <E extends Throwable> E sneaky(Throwable e) throws E {
        throw (E) e;
    }
}
