package app.lordalix;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Database;
import androidx.room.Entity;
import androidx.room.Index;
import androidx.room.RoomDatabase;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

import android.database.Cursor;

/**
 * The offline catalogue database (catalogue items per source and kind, their refresh metadata,
 * and parsed M3U items). The app reads and writes it with plain SQL through the open helper; no DAO
 * is declared. Room builds the implementation class CatalogRoomDatabase_Impl (written by hand
 * here, as the build runs no annotation processor); its identity hash 842a6d22e74b0b4600a2b18a851fb021
 * must stay in step with these entities.
 */
@Database(entities = {CatalogRoomDatabase.Item.class, CatalogRoomDatabase.Meta.class, CatalogRoomDatabase.M3uItem.class}, version = CatalogRoomDatabase.VERSION, exportSchema = false)
public abstract class CatalogRoomDatabase extends RoomDatabase {
    public static final int VERSION = 2;

    /**
     * Version 1 files lack the "added" column of catalog_item (and may carry the old
     * idx_catalog_added index); the other tables are created when missing.
     */
    public static final Migration MIGRATION_1_2 = new Migration(1, 2) {
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase db) {
            boolean hasItems;
            try (Cursor cursor = db.query("SELECT 1 FROM sqlite_master WHERE type='table' AND name='catalog_item'")) {
                hasItems = cursor.moveToFirst();
            }
            if (hasItems) {
                boolean hasAdded = false;
                try (Cursor columns = db.query("PRAGMA table_info(catalog_item)")) {
                    int nameIndex = columns.getColumnIndex("name");
                    while (columns.moveToNext()) {
                        if ("added".equals(columns.getString(nameIndex))) {
                            hasAdded = true;
                        }
                    }
                }
                if (!hasAdded) {
                    db.execSQL("ALTER TABLE catalog_item ADD COLUMN added INTEGER NOT NULL DEFAULT 0");
                }
            }
            db.execSQL("DROP INDEX IF EXISTS idx_catalog_added");
            CatalogRoomDatabase_Impl.createTables(db);
        }
    };

    /** The migrations the database is built with. */
    public static final Migration[] CATALOG_MIGRATIONS = {MIGRATION_1_2};

    /** One catalogue item (live channel, movie or series) of a source and kind. */
    @Entity(tableName = "catalog_item", primaryKeys = {"source_key", "kind", "id"},
            indices = {
                    @Index(name = "idx_catalog_group", value = {"source_key", "kind", "group_name", "category_order", "name"}),
                    @Index(name = "idx_catalog_name", value = {"source_key", "kind", "name"})})
    public static class Item {
        @NonNull @ColumnInfo(name = "source_key") public String sourceKey = "";
        @NonNull @ColumnInfo(name = "kind") public String kind = "";
        @NonNull @ColumnInfo(name = "id") public String id = "";
        @NonNull @ColumnInfo(name = "name") public String name = "";
        @NonNull @ColumnInfo(name = "group_name") public String groupName = "";
        @NonNull @ColumnInfo(name = "channel_number") public String channelNumber = "";
        @ColumnInfo(name = "category_order") public int categoryOrder;
        @NonNull @ColumnInfo(name = "artwork") public String artwork = "";
        @NonNull @ColumnInfo(name = "epg_id") public String epgId = "";
        @NonNull @ColumnInfo(name = "rating") public String rating = "";
        @NonNull @ColumnInfo(name = "ext") public String ext = "";
        @ColumnInfo(name = "added", defaultValue = "0") public long added;
    }

    /** When a source's catalogue of a kind was saved and how many items it holds. */
    @Entity(tableName = "catalog_meta", primaryKeys = {"source_key", "kind"})
    public static class Meta {
        @NonNull @ColumnInfo(name = "source_key") public String sourceKey = "";
        @NonNull @ColumnInfo(name = "kind") public String kind = "";
        @ColumnInfo(name = "updated_at") public long updatedAt;
        @ColumnInfo(name = "item_count") public int itemCount;
    }

    /** One parsed M3U entry of a source; payload holds the entry, digest its hash. */
    @Entity(tableName = "m3u_item", primaryKeys = {"source_key", "id"},
            indices = {
                    @Index(name = "idx_m3u_name", value = {"source_key", "name"}),
                    @Index(name = "idx_m3u_group", value = {"source_key", "group_name", "category_order", "name"})})
    public static class M3uItem {
        @NonNull @ColumnInfo(name = "source_key") public String sourceKey = "";
        @NonNull @ColumnInfo(name = "id") public String id = "";
        @NonNull @ColumnInfo(name = "name") public String name = "";
        @NonNull @ColumnInfo(name = "group_name") public String groupName = "";
        @NonNull @ColumnInfo(name = "channel_number") public String channelNumber = "";
        @ColumnInfo(name = "category_order") public int categoryOrder;
        @NonNull @ColumnInfo(name = "payload") public String payload = "";
        @NonNull @ColumnInfo(name = "digest") public String digest = "";
    }
}
