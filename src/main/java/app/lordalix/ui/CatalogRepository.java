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
    public static final ChannelEntry findLiveItem(CatalogRepository repository, Episode episode, Function2 progressTracker, CatalogueAction predicate, String str) {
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

    public static void saveItems$default(CatalogRepository repository, Episode episode, List list, String str, int mask) {
        repository.saveItems(episode, list, (mask & 4) != 0 ? "live" : str, false);
    }

    public final ChannelEntry getAdjacentItem(Episode episode, String fromId, int i, boolean z, String str, Function2 progressTracker) {
        CatalogStore catalogStore = this.database;
        int currentIndex = -1;
        // Only a single step backwards or forwards is supported.
        if (ArraysKt.asList(new Integer[]{-1, 1}).contains(i)) {
            int target = 0;
            int count;
            synchronized (catalogStore.lock) {
                if (Intrinsics.areEqual(episode.type, "m3u") && catalogStore.context != null) {
                    CatalogStore2 m3uStore = catalogStore.getM3uStore();
                    count = m3uStore.queryItems(episode, str, "", Integer.MAX_VALUE, 0).size();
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
                        CatalogStore2 m3uStore = catalogStore.getM3uStore();
                        int index = 0;
                        for (ChannelEntry channelEntry : (List<ChannelEntry>) m3uStore.queryItems(episode, str, "", Integer.MAX_VALUE, 0)) {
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
                return (ChannelEntry) CollectionsKt.firstOrNull(catalogStore.queryItems(episode, "live", str, "", 1, target, progressTracker));
            }
        }
        return null;
    }

    public final ChannelEntry findItemByChannelNumber(Episode episode, String str, Function2 progressTracker) {
        CatalogStore catalogStore = this.database;
        synchronized (catalogStore.lock) {
            String trim = StringsKt.trimStart(str, '0');
            if (trim.length() == 0) {
                trim = "0";
            }
            if (Intrinsics.areEqual(episode.type, "m3u") && catalogStore.context != null) {
                CatalogStore2 m3uStore = catalogStore.getM3uStore();
                List items = m3uStore.queryItems(episode, null, "", Integer.MAX_VALUE, 0);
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
                CatalogStore2 m3uStore = catalogStore.getM3uStore();
                synchronized (m3uStore.lock) {
                    PlaylistUtilsKt.execSql(m3uStore.openDatabase(),
                            "DELETE FROM catalog_meta WHERE source_key IN(SELECT DISTINCT source_key FROM m3u_item)");
                    PlaylistUtilsKt.execSql(m3uStore.openDatabase(), "DELETE FROM m3u_item");
                }
            }
            SqlDatabase openDatabase = catalogStore.openDatabase();
            openDatabase.update("catalog_item", null, null);
            openDatabase.update("catalog_meta", null, null);
        }
        this.stateCache.clear();
    }

    public final void closeDatabases() {
        CatalogStore catalogStore = this.database;
        synchronized (catalogStore.lock) {
            SqlDatabase db = catalogStore.db;
            if (db != null) {
                db.close();
            }
            catalogStore.db = null;
            // Only touch the M3U store when it has already been created.
            if (catalogStore.m3uCache.isInitialized()) {
                CatalogStore2 m3uStore = catalogStore.getM3uStore();
                if (m3uStore != null) {
                    synchronized (m3uStore.lock) {
                        SqlDatabase m3uDb = m3uStore.db;
                        if (m3uDb != null) {
                            m3uDb.close();
                        }
                        m3uStore.db = null;
                    }
                }
            }
        }
    }

    public final List getItems(Episode episode, String str) {
        return (List) getState(episode, str).groups;
    }

    public final boolean isLoaded(Episode episode, String str) {
        return getState(episode, str).present;
    }

    public final List queryPage(Episode episode, String str, String str2, String str3, int i, int i2, Function2 progressReporter) {
        return this.database.queryItems(episode, str, str2, str3, i, i2, progressReporter);
    }

    // On the main thread only the cached state is used, so no database work happens there.
    public final Summary getState(Episode episode, String str) {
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
        Summary summary2 = new Summary(this.database.hasCatalog(episode, str), this.database.countItems(episode, str), this.database.getUpdatedAt(episode, str), this.database.listGroups(episode, str));
        concurrentHashMap.put(cacheKey, summary2);
        return summary2;
    }

    public final List loadItems(Episode episode, String str, Function2 progressTracker) {
        CatalogStore catalogStore = this.database;
        synchronized (catalogStore.lock) {
            if (Intrinsics.areEqual(episode.type, "m3u") && str.equals("live") && catalogStore.context != null) {
                CatalogStore2 m3uStore = catalogStore.getM3uStore();
                return m3uStore.queryItems(episode, null, "", Integer.MAX_VALUE, 0);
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

    public final Long getUpdatedAt(Episode episode, String str) {
        return getState(episode, str).updated;
    }

    public final void saveItems(Episode episode, List list, String str, boolean z) {
        if (!(list instanceof PagedChannelList)) {
            int i = 0;
            if (this.appContext == null || !Intrinsics.areEqual(Looper.myLooper(), Looper.getMainLooper())) {
                i = this.database.countItems(episode, str);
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
                    CatalogStore2 m3uStore = catalogStore.getM3uStore();
                    m3uStore.replaceEntries(episode, list);
                } else if (CatalogStore.isSupported(episode, str)) {
                    String sourceKey = CatalogStore.sourceKey(episode);
                    SqlDatabase openDatabase = catalogStore.openDatabase();
                    openDatabase.beginTransaction2();
                    try {
                        openDatabase.update("catalog_item", "source_key=? AND kind=?", new String[]{sourceKey, str});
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
            this.stateCache.put(cacheKey(episode, str), new Summary(this.database.hasCatalog(episode, str), this.database.countItems(episode, str), this.database.getUpdatedAt(episode, str), this.database.listGroups(episode, str)));
        }
    }

    // Items are first written under a temporary "_import" kind and only swapped in once the import is complete.
    public final int replaceAllItems(Episode episode, String str, Function1 callback) {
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
                openDatabase.update("catalog_item", "source_key=? AND kind=?", new String[]{sourceKey, m});
                ContentValues contentValues = new ContentValues();
                StatementWrapper compileStatement2 = openDatabase.compileStatement2();
                try {
                    compileStatement2.bindString2(1, sourceKey);
                    compileStatement2.bindString2(2, m);
                    callback.invoke(new CatalogueAction(compileStatement2, str, indexHolder, 0));
                } catch (Throwable e) {
                    CloseableKt.closeFinally(compileStatement2, e);
                    throw e;
                }
                compileStatement2.close();
                openDatabase.update("catalog_item", "source_key=? AND kind=?", new String[]{sourceKey, str});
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

    public static String cacheKey(Episode episode, String str) {
        return PlaylistUtilsKt.sha256Hex(CollectionsKt.joinToString(ArraysKt.asList(new String[]{episode.type, episode.url, episode.username, episode.password, str}), "\u0000", "", "", -1, "...", null));
    }
}
