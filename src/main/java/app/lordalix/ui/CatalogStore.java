/*
 * Keeps a per-source catalog of live channels, movies and series in an SQLite file and answers
 * item counts, pages of items, group lists and freshness checks for it. Each public query takes
 * the shared lock first. It then sends M3U live requests to the lazily created CatalogStore2 when
 * a context is present, and answers xtream sources for the three supported kinds from the
 * catalog_meta and catalog_item tables. Rows are found by the hashed source key plus kind, so
 * sourceKey must give the same key for a given source on every call. openDatabase opens, creates
 * and migrates the schema on first use and caches the handle for later calls.
 */
package app.lordalix.ui;

import android.content.Context;
import android.database.Cursor;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Charsets;

import java.io.File;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import kotlin.Pair;
import kotlin.collections.ArraysKt;
import kotlin.collections.EmptyList;
import kotlin.collections.SetsKt;
import kotlin.io.CloseableKt;
import kotlin.text.StringsKt;
import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.collections.CollectionsKt;

public final class CatalogStore {
    /**
     * Kinds that isSupported accepts for xtream sources; any other kind string gives an empty,
     * zero, false or null result in the query methods.
     */
    public static final Set<String> SUPPORTED_KINDS = SetsKt.setOf(new String[]{"live", "movie", "series"});
    public final Context context;
    public final File dir;
    /**
     * Every query method synchronizes on this, and through them it also guards the cached database
     * handle that openDatabase fills in.
     */
    public final Object lock = new Object();

    /**
     * Null until openDatabase first runs; replaced whenever the cached handle is found closed.
     */
    public SqlDatabase database;
    public final File dbFile;
    /**
     * Built on the first m3uStore call from KindedAction(1, this), then reused for the life of
     * this store.
     */
    public final Lazy m3uCache = LazyKt.lazy(new KindedAction(1, this));

    public CatalogStore(Context context, File dir) {
        this.dir = dir;
        this.context = context;
        this.dbFile = new File(dir, "catalog.sqlite");
    }

    /**
     * Returns the stored item count for a source and kind, or 0 when the source type and kind are
     * unsupported or no catalog_meta row exists.
     */
    public final int itemCount(CacheKey source, String kind) {
        Intrinsics.checkNotNullParameter(source, "source");
        Intrinsics.checkNotNullParameter(kind, "kind");
        synchronized (this.lock) {
            int count;
            // M3U live counts come from CatalogStore2; an M3U source with no context falls through
            // to isSupported, which rejects non-xtream types, so its count is 0.
            if (Intrinsics.areEqual(source.type, "m3u") && kind.equals("live") && this.context != null) {
                CatalogStore2 catalogStore2 = m3uStore();
                Intrinsics.checkNotNull(catalogStore2);
                count = CatalogRepository.unchecked(() -> catalogStore2.countItems(source));
            } else {
                if (!isSupported(source, kind))
                    return 0;
                Cursor openDatabase = openDatabase().query("SELECT item_count FROM catalog_meta WHERE source_key=? AND kind=?",
                        new String[]{sourceKey(source), kind});
                try {
                    // moveToFirst is false when no metadata row was stored for this key and kind,
                    // which gives 0.
                    count = openDatabase.moveToFirst() ? openDatabase.getInt(0) : 0;
                } catch (Throwable th) {
                    try {
                        throw th;
                    } finally {
                        // Closes the cursor while the original error keeps propagating; on success
                        // the cursor is closed right after the try block instead.
                        CloseableKt.closeFinally(openDatabase, th);
                    }
                }
                openDatabase.close();
            }
            return count;
        }
    }

    /**
     * Turns each cursor row into a ChannelEntry and depends on the column order of the SELECT in
     * listItems: 0 id, 1 name, 2 group_name, 3 channel_number, 4 category_order, 5 artwork, 6
     * epg_id, 7 rating, 8 ext, 9 added.
     */
    public static ArrayList<ChannelEntry> readItems(Cursor cursor, String kind, Function2 reporter) {
        // Clamps a negative row count to 0, because the ArrayList constructor throws on a negative
        // capacity.
        ArrayList<ChannelEntry> list = new ArrayList<>(Math.max(cursor.getCount(), 0));
        while (cursor.moveToNext()) {
            String i = cursor.getString(0);
            Intrinsics.checkNotNull(i);
            final String name = cursor.getString(1);
            Intrinsics.checkNotNullExpressionValue(name, "getString(...)");
            String group = cursor.getString(2);
            Intrinsics.checkNotNullExpressionValue(group, "getString(...)");

            String playUrl;
            // Series rows get an empty play URL and reporter is not called for them; other kinds
            // get the URL that reporter builds from the id and extension.
            if (Intrinsics.areEqual(kind, "series")) {
                playUrl = "";
            } else {
                String ext = cursor.getString(8);
                // When StringsKt.isBlank accepts ext, "mp4" is passed to reporter instead.
                if (StringsKt.isBlank(ext))
                    ext = "mp4";
                playUrl = (String) reporter.invoke(i, ext);
            }
            boolean isSeries = Intrinsics.areEqual(kind, "series");
            final String channelNumber = cursor.getString(3);
            Intrinsics.checkNotNullExpressionValue(channelNumber, "getString(...)");
            final int channelOrder = cursor.getInt(4);
            final String artwork = cursor.getString(5);
            Intrinsics.checkNotNullExpressionValue(artwork, "getString(...)");
            final String epgId = cursor.getString(6);
            Intrinsics.checkNotNullExpressionValue(epgId, "getString(...)");
            final String rating = cursor.getString(7);
            Intrinsics.checkNotNullExpressionValue(rating, "getString(...)");
            final long added = cursor.getLong(9);
            list.add(new ChannelEntry(i, name, group, playUrl, isSeries, channelNumber, channelOrder, artwork, null, epgId, null, null, rating, added, 3328));
        }
        return list;
    }

    /**
     * Hashes url, username, password and id (a category's scope) together with SHA-256. Changing any
     * one of them gives a new key, so rows stored under the old key are no longer found.
     */
    public static String sourceKey(CacheKey source) {
        Intrinsics.checkNotNullParameter(source, "source");
        // Passes each of the four fields through TransformFunction(2) and joins them with an empty
        // separator and no length limit before hashing.
        String s = CollectionsKt.joinToString(ArraysKt.asList(new String[]{source.url, source.username, source.password, source.id}), "", "", "", -1, "...", new TransformFunction(2));
        MessageDigest sha256;
        try {
            sha256 = MessageDigest.getInstance("SHA-256");
        } catch (NoSuchAlgorithmException e) {
            // A missing SHA-256 provider is rethrown unchecked, so callers of sourceKey handle no
            // checked exception.
            throw sneakyThrow(e);
        }
        // UTF-8 is fixed here so the key does not change with the platform default charset.
        byte[] bytes = s.getBytes(Charsets.UTF_8);
        Intrinsics.checkNotNullExpressionValue(bytes, "getBytes(...)");
        byte[] digest = sha256.digest(bytes);
        Intrinsics.checkNotNullExpressionValue(digest, "digest(...)");

        // Each of the 32 digest bytes is rendered by TransformFunction(3), and the parts are
        // joined with no separator into the key string.
        String result = ArraysKt.joinToString(digest, "", "", "", -1, "...", new TransformFunction(3));
        return result;
    }

    /** The name CatalogItemQuery calls isSupported by. */
    public static boolean supportsPaging(CacheKey source, String kind) {
        return isSupported(source, kind);
    }

    /**
     * True only for xtream sources with a kind in SUPPORTED_KINDS. An xtream source with "movie"
     * passes, and any m3u source returns false here; each caller checks for M3U live with a
     * context before it calls this.
     */
    public static boolean isSupported(CacheKey source, String kind) {
        if (Intrinsics.areEqual(source.type, "xtream"))
            return SUPPORTED_KINDS.contains(kind);

        return false;
    }

    /**
     * Returns one page of items, filtered by an optional group and a name substring and ordered by
     * category_order then name. Limit and offset are applied in SQL.
     */
    public final List<ChannelEntry> listItems(CacheKey source, String mode, String group, String query, int limit, int offset, Function2 progress) {
        Intrinsics.checkNotNullParameter(source, "source");
        Intrinsics.checkNotNullParameter(mode, "kind");
        Intrinsics.checkNotNullParameter(query, "query");
        synchronized (lock) {
            if (Intrinsics.areEqual(source.type, "m3u") && mode.equals("live") && context != null) {
                CatalogStore2 m3UStore = m3uStore();
                Intrinsics.checkNotNull(m3UStore);
                return CatalogRepository.unchecked(() -> m3UStore.queryItems(source, group, query, limit, offset));
            }
            // A non-positive limit returns an empty list without opening the database.
            if (!isSupported(source, mode) || limit <= 0)
                return EmptyList.INSTANCE;

            final String key = sourceKey(source);
            String trimmedQuery = StringsKt.trim(query).toString();
            ArrayList<String> args = new ArrayList<>();
            // The column order here must match the indices that readItems reads.
            StringBuilder sqlBuilder = new StringBuilder("SELECT id,name,group_name,channel_number,category_order,artwork,epg_id,rating,ext,added FROM catalog_item WHERE source_key=? AND kind=?");
            args.add(key);
            args.add(mode);
            // A null group applies no group filter, so items from all groups are returned.
            if (group != null) {
                sqlBuilder.append(" AND group_name=?");
                args.add(group);
            }
            // Query text that is blank or only whitespace adds no name filter.
            if (trimmedQuery.length() > 0) {
                // Escape LIKE wildcards so the query text matches literally.
                sqlBuilder.append(" AND name LIKE ? ESCAPE '\\'");
                // The backslash is doubled first so the escapes added for % and _ are not doubled
                // again; the text 50%_off becomes the pattern %50\%\_off%.
                args.add("%" + StringsKt.replace(StringsKt.replace(StringsKt.replace(trimmedQuery, "\\", "\\\\", false), "%", "\\%", false), "_", "\\_", false) + "%");
            }
            sqlBuilder.append(" ORDER BY category_order ASC, name ASC LIMIT ? OFFSET ?");
            args.add(String.valueOf(limit));
            // A negative offset is clamped to 0, so limit 50 with offset -10 reads the first 50
            // rows.
            args.add(String.valueOf(Math.max(offset, 0)));
            SqlDatabase openDatabase = openDatabase();
            String sql = sqlBuilder.toString();
            Intrinsics.checkNotNullExpressionValue(sql, "toString(...)");
            Cursor c = openDatabase.query(sql, (String[]) args.toArray(new String[0]));
            List<ChannelEntry> items;
            try {
                // progress reaches readItems as the function that builds each non-series play URL.
                items = readItems(c, mode, progress);
            } catch (Throwable th) {
                try {
                    throw th;
                } finally {
                    CloseableKt.closeFinally(c, th);
                }
            }
            c.close();
            return items;
        }
    }

    /**
     * Reuses the cached handle while it reports open. Otherwise it creates the directory, opens
     * catalog.sqlite, ensures both tables exist, adds the added column to older tables, ensures
     * the indexes and caches the new handle. It takes no lock itself; the callers in this class
     * call it while holding lock.
     */
    public final SqlDatabase openDatabase() {
        SqlDatabase sqlDatabase = this.database;
        if (sqlDatabase == null || !sqlDatabase.isOpen2()) {
            sqlDatabase = null;
        }
        if (sqlDatabase != null)
            return sqlDatabase;

        // The mkdirs result is not checked; the call only matters on a first run when dir does not
        // yet exist.
        this.dir.mkdirs();
        SqlDatabase openDatabase = PlaylistUtil.openDatabase(this.context, this.dbFile);
        PlaylistUtilsKt.logMessage(openDatabase, "CREATE TABLE IF NOT EXISTS catalog_meta(\n                source_key TEXT NOT NULL,\n                kind TEXT NOT NULL,\n                updated_at INTEGER NOT NULL,\n                item_count INTEGER NOT NULL,\n                PRIMARY KEY(source_key, kind)\n            )");
        PlaylistUtilsKt.logMessage(openDatabase, "CREATE TABLE IF NOT EXISTS catalog_item(\n                source_key TEXT NOT NULL,\n                kind TEXT NOT NULL,\n                id TEXT NOT NULL,\n                name TEXT NOT NULL,\n                group_name TEXT NOT NULL,\n                channel_number TEXT NOT NULL,\n                category_order INTEGER NOT NULL,\n                artwork TEXT NOT NULL,\n                epg_id TEXT NOT NULL,\n                rating TEXT NOT NULL,\n                ext TEXT NOT NULL,\n                added INTEGER NOT NULL DEFAULT 0,\n                PRIMARY KEY(source_key, kind, id)\n            )");
        Cursor rawQuery = openDatabase.query("PRAGMA table_info(catalog_item)", new String[0]);

        // Older databases lack the "added" column; detect it before migrating.
        boolean z = false;
        try {
            int columnIndex = rawQuery.getColumnIndex("name");
            while (rawQuery.moveToNext()) {
                if (Intrinsics.areEqual(rawQuery.getString(columnIndex), "added")) {
                    z = true;
                }
            }
        } catch (Throwable th2) {
            try {
                throw th2;
            } finally {
                CloseableKt.closeFinally(rawQuery, th2);
            }
        }
        CloseableKt.closeFinally(rawQuery, null);

        // The ALTER runs only when the column is missing, because SQLite rejects adding a column
        // that already exists.
        if (!z) {
            PlaylistUtilsKt.logMessage(openDatabase, "ALTER TABLE catalog_item ADD COLUMN added INTEGER NOT NULL DEFAULT 0");
        }
        // Matches the source, kind and group filter and the ORDER BY in listItems, and the
        // grouping in listGroups.
        PlaylistUtilsKt.logMessage(openDatabase, "CREATE INDEX IF NOT EXISTS idx_catalog_group ON catalog_item(source_key, kind, group_name, category_order, name)");
        // Serves lookups by source, kind and name when no group is given.
        PlaylistUtilsKt.logMessage(openDatabase, "CREATE INDEX IF NOT EXISTS idx_catalog_name ON catalog_item(source_key, kind, name)");

        return database = openDatabase;
    }

    /**
     * The first call runs the lazy initializer; later calls return the same instance.
     */
    public final CatalogStore2 m3uStore() {
        return (CatalogStore2) m3uCache.getValue();
    }

    /**
     * Returns Pair(group_name, item count) for each group, ordered by the group's smallest
     * category_order and then by name. With group A at orders 3 and 5 and group B at order 1, B
     * comes first with count 1, then A with count 2.
     */
    public final java.util.List listGroups(CacheKey source, String mode) {
        Intrinsics.checkNotNullParameter(source, "source");
        Intrinsics.checkNotNullParameter(mode, "kind");
        synchronized (this.lock) {
            Object obj;
            if (Intrinsics.areEqual(source.type, "m3u") && mode.equals("live") && this.context != null) {
                CatalogStore2 catalogStore2 = this.m3uStore();
                Intrinsics.checkNotNull(catalogStore2);
                obj = CatalogRepository.unchecked(() -> catalogStore2.groupCounts(source));
            } else {
                if (!isSupported(source, mode))
                    return EmptyList.INSTANCE;

                Cursor c = openDatabase().query("SELECT group_name, COUNT(*), MIN(category_order) AS ord\n               FROM catalog_item WHERE source_key=? AND kind=?\n               GROUP BY group_name ORDER BY ord ASC, group_name ASC",
                        new String[]{sourceKey(source), mode});
                try {
                    ArrayList<Pair> arrayList = new ArrayList<>(c.getCount());
                    while (c.moveToNext()) {
                        arrayList.add(new Pair(c.getString(0), Integer.valueOf(c.getInt(1))));
                    }
                    obj = arrayList;
                } catch (Throwable th) {
                    try {
                        throw th;
                    } finally {
                        CloseableKt.closeFinally(c, th);
                    }
                }
                c.close();
            }
            return (List) obj;
        }
    }

    /**
     * Reports whether a catalog was ever stored: for xtream a catalog_meta row must exist, and for
     * M3U live the last-updated time must be non-null.
     */
    public final boolean hasCatalog(CacheKey source, String kind) {
        Intrinsics.checkNotNullParameter(source, "source");
        Intrinsics.checkNotNullParameter(kind, "kind");
        synchronized (this.lock) {
            if (Intrinsics.areEqual(source.type, "m3u") && kind.equals("live") && this.context != null) {
                CatalogStore2 catalogStore2 = this.m3uStore();
                Intrinsics.checkNotNull(catalogStore2);
                return CatalogRepository.unchecked(() -> catalogStore2.lastUpdated(source)) != null;
            }
            if (!isSupported(source, kind))
                return false;
            final Cursor c = openDatabase().query("SELECT 1 FROM catalog_meta WHERE source_key=? AND kind=? LIMIT 1",
                    new String[]{sourceKey(source), kind});
            boolean found;
            try {
                found = c.moveToFirst();
            } catch (Throwable th) {
                try {
                    throw th;
                } finally {
                    CloseableKt.closeFinally(c, th);
                }
            }
            c.close();
            return found;
        }
    }

    /**
     * Returns catalog_meta.updated_at, or null when the kind is unsupported or nothing was stored;
     * M3U live uses lastUpdated from CatalogStore2 instead.
     */
    public final Long getUpdatedAt(CacheKey source, String kind) {
        Intrinsics.checkNotNullParameter(source, "source");
        Intrinsics.checkNotNullParameter(kind, "kind");
        synchronized (this.lock) {
            if (Intrinsics.areEqual(source.type, "m3u") && kind.equals("live") && this.context != null) {
                CatalogStore2 catalogStore2 = this.m3uStore();
                Intrinsics.checkNotNull(catalogStore2);
                return CatalogRepository.unchecked(() -> catalogStore2.lastUpdated(source));
            }
            if (!isSupported(source, kind))
                return null;
            Cursor cursor = openDatabase().query("SELECT updated_at FROM catalog_meta WHERE source_key=? AND kind=?",
                    new String[]{sourceKey(source), kind});
            Long updatedAt;
            try {
                updatedAt = cursor.moveToFirst() ? Long.valueOf(cursor.getLong(0)) : null;
            } catch (Throwable th) {
                try {
                    throw th;
                } finally {
                    CloseableKt.closeFinally(cursor, th);
                }
            }
            cursor.close();
            return updatedAt;
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked at runtime, so any Throwable leaves as it is. The declared
        // RuntimeException return type lets callers write throw sneakyThrow(e).
        throw (T) thrown;
    }
}
