package app.lordalix.ui;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.io.File;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.json.JSONException;
import org.json.JSONObject;

import kotlin.Pair;

import kotlin.collections.EmptyList;


import kotlin.jvm.internal.Intrinsics;
import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.io.CloseableKt;
import kotlin.text.StringsKt;

public final class CatalogStore2 {
    public final Context context;
    public final File directory;
    public final AesGcmCipher codec;
    public SqlDatabase database;
    public final Object lock;

    public CatalogStore2(Context context, File directory) {
        AesGcmCipher codec = new AesGcmCipher(context);
        Intrinsics.checkNotNullParameter(context, "context");
        this.context = context;
        this.directory = directory;
        this.codec = codec;
        this.lock = new Object();
    }

    public static String sourceKey(CacheKey w) {
        Object lock = PinManager.LOCK;
        return PlaylistUtilsKt.sha256Hex("m3u:" + CollectionsKt.joinToString(ArraysKt.asList(new String[]{w.url, w.username, w.password}), "\u0000", "", "", -1, "...", null));
    }

    public final void deleteSource(CacheKey source) {
        Intrinsics.checkNotNullParameter(source, "source");
        synchronized (this.lock) {
            SqlDatabase db = this.openDatabase();
            String key = CatalogStore2.sourceKey(source);
            db.delete("m3u_item", "source_key=?", new String[]{key});
            db.delete("catalog_meta", "source_key=?", new String[]{key});
        }
    }

    public final int countItems(CacheKey source) throws IOException {
        Intrinsics.checkNotNullParameter(source, "source");
        int count;
        synchronized (this.lock) {
            Cursor cursor = this.openDatabase().query("SELECT COUNT(*) FROM m3u_item WHERE source_key=?", new String[]{CatalogStore2.sourceKey(source)});
            try {
                cursor.moveToFirst();
                count = cursor.getInt(0);
            }
            catch (Throwable t) {
                try { throw t; }
                finally { CloseableKt.closeFinally(cursor, t); }
            }
            cursor.close();
        }
        return count;
    }

    public final SqlDatabase openDatabase() {
        SqlDatabase db = this.database;
        if (db != null) {
            if (!db.isOpen2()) db = null;
            if (db != null) {
                return db;
            }
        }
        this.directory.mkdirs();
        File f = new File(this.directory, "catalog.sqlite");
        SqlDatabase db2 = PlaylistUtil.openDatabase(this.context, f);
        this.database = db2;
        return db2;
    }

    public final List groupCounts(CacheKey source) throws IOException {
        Intrinsics.checkNotNullParameter(source, "source");
        List groups;
        synchronized (this.lock) {
            Cursor cursor = this.openDatabase().query("SELECT group_name,COUNT(*) FROM m3u_item WHERE source_key=? GROUP BY group_name ORDER BY MIN(category_order),group_name", new String[]{CatalogStore2.sourceKey(source)});
            try {
                List result = CollectionsKt.createListBuilder();
                while (cursor.moveToNext()) {
                    String string0 = cursor.getString(0);
                    Integer n = cursor.getInt(1);
                    result.add(new Pair(string0, n));
                }
                groups = CollectionsKt.build(result);
            }
            catch (Throwable t) {
                try { throw t; }
                finally { CloseableKt.closeFinally(cursor, t); }
            }
            cursor.close();
        }
        return groups;
    }

    public final List queryItems(CacheKey source, String group, String query, int limit, int offset) throws IOException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException, JSONException {
        Intrinsics.checkNotNullParameter(source, "source");
        Intrinsics.checkNotNullParameter(query, "query");
        synchronized (this.lock) {
            if (limit <= 0) return EmptyList.INSTANCE;
            ArrayList parameters = CollectionsKt.arrayListOf(new String[]{CatalogStore2.sourceKey(source)});
            StringBuilder sql = new StringBuilder("SELECT id,name,group_name,channel_number,category_order,payload FROM m3u_item WHERE source_key=?");
            if (group != null) {
                sql.append(" AND group_name=?");
                parameters.add(group);
            }
            if (!StringsKt.isBlank(query)) {
                sql.append(" AND name LIKE ? ESCAPE '\\'");
                String safe = StringsKt.replace(query, "\\", "\\\\", false);
                parameters.add("%" + StringsKt.replace(StringsKt.replace(safe, "%", "\\%", false), "_", "\\_", false) + "%");
            }
            sql.append(" ORDER BY category_order,name LIMIT ? OFFSET ?");
            parameters.add(String.valueOf(limit));
            int start = offset;
            if (start < 0) start = 0;
            parameters.add(String.valueOf(start));
            SqlDatabase db = this.openDatabase();
            String string1 = sql.toString();
            Intrinsics.checkNotNullExpressionValue(string1, "toString(...)");
            Cursor cursor = db.query(string1, (String[])parameters.toArray(new String[0]));
            List items;
            try {
                List result = CollectionsKt.createListBuilder();
                while (cursor.moveToNext()) {
                    JSONObject payload = new JSONObject(this.codec.decrypt(cursor.getString(5)));
                    String string2 = cursor.getString(0);
                    Intrinsics.checkNotNullExpressionValue(string2, "getString(...)");
                    String string3 = cursor.getString(1);
                    Intrinsics.checkNotNullExpressionValue(string3, "getString(...)");
                    String string4 = cursor.getString(2);
                    Intrinsics.checkNotNullExpressionValue(string4, "getString(...)");
                    String string5 = payload.getString("u");
                    Intrinsics.checkNotNullExpressionValue(string5, "getString(...)");
                    String string6 = cursor.getString(3);
                    Intrinsics.checkNotNullExpressionValue(string6, "getString(...)");
                    int int0 = cursor.getInt(4);
                    String string7 = payload.optString("a");
                    Intrinsics.checkNotNullExpressionValue(string7, "optString(...)");
                    String string8 = payload.optString("m");
                    Intrinsics.checkNotNullExpressionValue(string8, "optString(...)");
                    String string9 = payload.optString("i");
                    Intrinsics.checkNotNullExpressionValue(string9, "optString(...)");
                    String string10 = payload.optString("n");
                    Intrinsics.checkNotNullExpressionValue(string10, "optString(...)");
                    String string11 = payload.optString("e");
                    Intrinsics.checkNotNullExpressionValue(string11, "optString(...)");
                    String string12 = payload.optString("r");
                    Intrinsics.checkNotNullExpressionValue(string12, "optString(...)");
                    ChannelEntry channelEntry = new ChannelEntry(string2, string3, string4, string5, false, string6, int0, string7, string8, string9, string10, string11, string12, 0L, 8208);
                    result.add(channelEntry);
                }
                items = CollectionsKt.build(result);
            }
            catch (Throwable t) {
                try { throw t; }
                finally { CloseableKt.closeFinally(cursor, t); }
            }
            cursor.close();
            return items;
        }
    }

    public final void replaceEntries(CacheKey source, List entries) {
        try {
            Intrinsics.checkNotNullParameter(source, "source");
            Intrinsics.checkNotNullParameter(entries, "entries");
            synchronized (this.lock) {
                SqlDatabase db = this.openDatabase();
                String key = CatalogStore2.sourceKey(source);
                LinkedHashMap<String, String> digests = new LinkedHashMap<>();
                Cursor cursor = db.query("SELECT id,digest FROM m3u_item WHERE source_key=?", new String[]{key});
                try {
                    while (cursor.moveToNext()) {
                        digests.put(cursor.getString(0), cursor.getString(1));
                    }
                }
                catch (Throwable t) {
                    try { throw t; }
                    finally { CloseableKt.closeFinally(cursor, t); }
                }
                cursor.close();
                db.beginTransaction2();
                try {
                    int index = 0;
                    for (Object item : entries) {
                        int nextIndex = index + 1;
                        if (index < 0) {
                            CollectionsKt.throwIndexOverflow();
                            throw null;
                        }
                        ChannelEntry entry = (ChannelEntry) item;
                        if (Thread.currentThread().isInterrupted()) {
                            throw new InterruptedIOException("Catalog import cancelled");
                        }
                        String payload = new JSONObject().put("u", entry.url).put("a", entry.artwork).put("m", entry.mimeType).put("i", entry.epgId).put("n", entry.epgName).put("e", entry.epgUrl).put("r", entry.rating).toString();
                        Intrinsics.checkNotNullExpressionValue(payload, "toString(...)");
                        String joined = CollectionsKt.joinToString(ArraysKt.asList(new String[]{entry.name, entry.group, entry.channelNumber, String.valueOf(entry.categoryOrder == Integer.MAX_VALUE ? index : entry.categoryOrder), payload}), "", "", "", -1, "...", new TransformFunction(5));
                        Object settingsLock = PinManager.LOCK;
                        String digest = PlaylistUtilsKt.sha256Hex(joined);
                        // Only rows whose content digest changed are written again.
                        if (!Intrinsics.areEqual(digests.remove(entry.id), digest)) {
                            ContentValues values = new ContentValues();
                            values.put("source_key", key);
                            values.put("id", entry.id);
                            values.put("name", entry.name);
                            values.put("group_name", entry.group);
                            values.put("channel_number", entry.channelNumber);
                            int order = entry.categoryOrder;
                            // Entries without an explicit order keep their position in the list.
                            if (order == Integer.MAX_VALUE) {
                                order = index;
                            }
                            values.put("category_order", Integer.valueOf(order));
                            values.put("payload", this.codec.encrypt(payload));
                            values.put("digest", digest);
                            db.insert("m3u_item", values);
                        }
                        index = nextIndex;
                    }
                    for (String removed : digests.keySet()) {
                        db.delete("m3u_item", "source_key=? AND id=?", new String[]{key, removed});
                    }
                    ContentValues values2 = new ContentValues();
                    values2.put("source_key", key);
                    values2.put("kind", "live");
                    values2.put("updated_at", Long.valueOf(System.currentTimeMillis()));
                    values2.put("item_count", Integer.valueOf(entries.size()));
                    db.insert("catalog_meta", values2);
                    db.setTransactionSuccessful2();
                }
                finally {
                    db.endTransaction2();
                }
            }
        }
        catch (Throwable t) {
            throw rethrow(t);
        }
    }

    public final Long lastUpdated(CacheKey source) throws IOException {
        Intrinsics.checkNotNullParameter(source, "source");
        Long updatedAt;
        synchronized (this.lock) {
            Cursor cursor = this.openDatabase().query("SELECT updated_at FROM catalog_meta WHERE source_key=? AND kind='live'", new String[]{CatalogStore2.sourceKey(source)});
            try {
                updatedAt = cursor.moveToFirst() ? Long.valueOf(cursor.getLong(0)) : null;
            }
            catch (Throwable t) {
                try { throw t; }
                finally { CloseableKt.closeFinally(cursor, t); }
            }
            cursor.close();
        }
        return updatedAt;
    }

    // Rethrows any throwable, checked ones included, without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
