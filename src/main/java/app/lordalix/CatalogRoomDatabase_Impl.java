package app.lordalix;

import androidx.annotation.NonNull;
import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomMasterTable;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Room's implementation of CatalogRoomDatabase, as its annotation processor would generate it:
 * creates and validates the three tables (identity hash 842a6d22e74b0b4600a2b18a851fb021). The same
 * statements and checks are in app.audio.CatalogDatabase (createAllTables / validateSchema).
 */
public final class CatalogRoomDatabase_Impl extends CatalogRoomDatabase {
    public static final String IDENTITY_HASH = "842a6d22e74b0b4600a2b18a851fb021";

    /** Creates the tables and indices when missing (also used by the 1 to 2 migration). */
    static void createTables(SupportSQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS `catalog_item` (`source_key` TEXT NOT NULL, `kind` TEXT NOT NULL, `id` TEXT NOT NULL, `name` TEXT NOT NULL, `group_name` TEXT NOT NULL, `channel_number` TEXT NOT NULL, `category_order` INTEGER NOT NULL, `artwork` TEXT NOT NULL, `epg_id` TEXT NOT NULL, `rating` TEXT NOT NULL, `ext` TEXT NOT NULL, `added` INTEGER NOT NULL DEFAULT 0, PRIMARY KEY(`source_key`, `kind`, `id`))");
        db.execSQL("CREATE INDEX IF NOT EXISTS `idx_catalog_group` ON `catalog_item` (`source_key`, `kind`, `group_name`, `category_order`, `name`)");
        db.execSQL("CREATE INDEX IF NOT EXISTS `idx_catalog_name` ON `catalog_item` (`source_key`, `kind`, `name`)");
        db.execSQL("CREATE TABLE IF NOT EXISTS `catalog_meta` (`source_key` TEXT NOT NULL, `kind` TEXT NOT NULL, `updated_at` INTEGER NOT NULL, `item_count` INTEGER NOT NULL, PRIMARY KEY(`source_key`, `kind`))");
        db.execSQL("CREATE TABLE IF NOT EXISTS `m3u_item` (`source_key` TEXT NOT NULL, `id` TEXT NOT NULL, `name` TEXT NOT NULL, `group_name` TEXT NOT NULL, `channel_number` TEXT NOT NULL, `category_order` INTEGER NOT NULL, `payload` TEXT NOT NULL, `digest` TEXT NOT NULL, PRIMARY KEY(`source_key`, `id`))");
        db.execSQL("CREATE INDEX IF NOT EXISTS `idx_m3u_name` ON `m3u_item` (`source_key`, `name`)");
        db.execSQL("CREATE INDEX IF NOT EXISTS `idx_m3u_group` ON `m3u_item` (`source_key`, `group_name`, `category_order`, `name`)");
    }

    static RoomOpenHelper.ValidationResult validate(SupportSQLiteDatabase db) {
        HashMap<String, TableInfo.Column> itemColumns = new HashMap<>(12);
        itemColumns.put("source_key", new TableInfo.Column("source_key", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        itemColumns.put("kind", new TableInfo.Column("kind", "TEXT", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        itemColumns.put("id", new TableInfo.Column("id", "TEXT", true, 3, null, TableInfo.CREATED_FROM_ENTITY));
        itemColumns.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        itemColumns.put("group_name", new TableInfo.Column("group_name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        itemColumns.put("channel_number", new TableInfo.Column("channel_number", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        itemColumns.put("category_order", new TableInfo.Column("category_order", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        itemColumns.put("artwork", new TableInfo.Column("artwork", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        itemColumns.put("epg_id", new TableInfo.Column("epg_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        itemColumns.put("rating", new TableInfo.Column("rating", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        itemColumns.put("ext", new TableInfo.Column("ext", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        itemColumns.put("added", new TableInfo.Column("added", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        HashSet<TableInfo.Index> itemIndices = new HashSet<>(2);
        itemIndices.add(new TableInfo.Index("idx_catalog_group", false, Arrays.asList("source_key", "kind", "group_name", "category_order", "name"), Arrays.asList("ASC", "ASC", "ASC", "ASC", "ASC")));
        itemIndices.add(new TableInfo.Index("idx_catalog_name", false, Arrays.asList("source_key", "kind", "name"), Arrays.asList("ASC", "ASC", "ASC")));
        TableInfo expectedItem = new TableInfo("catalog_item", itemColumns, new HashSet<>(0), itemIndices);
        TableInfo foundItem = TableInfo.read(db, "catalog_item");
        if (!expectedItem.equals(foundItem)) {
            return new RoomOpenHelper.ValidationResult(false, "catalog_item(app.lordalix.CatalogRoomDatabase.Item).\n Expected:\n" + expectedItem + "\n Found:\n" + foundItem);
        }
        HashMap<String, TableInfo.Column> metaColumns = new HashMap<>(4);
        metaColumns.put("source_key", new TableInfo.Column("source_key", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        metaColumns.put("kind", new TableInfo.Column("kind", "TEXT", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        metaColumns.put("updated_at", new TableInfo.Column("updated_at", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        metaColumns.put("item_count", new TableInfo.Column("item_count", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        TableInfo expectedMeta = new TableInfo("catalog_meta", metaColumns, new HashSet<>(0), new HashSet<>(0));
        TableInfo foundMeta = TableInfo.read(db, "catalog_meta");
        if (!expectedMeta.equals(foundMeta)) {
            return new RoomOpenHelper.ValidationResult(false, "catalog_meta(app.lordalix.CatalogRoomDatabase.Meta).\n Expected:\n" + expectedMeta + "\n Found:\n" + foundMeta);
        }
        HashMap<String, TableInfo.Column> m3uColumns = new HashMap<>(8);
        m3uColumns.put("source_key", new TableInfo.Column("source_key", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        m3uColumns.put("id", new TableInfo.Column("id", "TEXT", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        m3uColumns.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        m3uColumns.put("group_name", new TableInfo.Column("group_name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        m3uColumns.put("channel_number", new TableInfo.Column("channel_number", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        m3uColumns.put("category_order", new TableInfo.Column("category_order", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        m3uColumns.put("payload", new TableInfo.Column("payload", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        m3uColumns.put("digest", new TableInfo.Column("digest", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        HashSet<TableInfo.Index> m3uIndices = new HashSet<>(2);
        m3uIndices.add(new TableInfo.Index("idx_m3u_name", false, Arrays.asList("source_key", "name"), Arrays.asList("ASC", "ASC")));
        m3uIndices.add(new TableInfo.Index("idx_m3u_group", false, Arrays.asList("source_key", "group_name", "category_order", "name"), Arrays.asList("ASC", "ASC", "ASC", "ASC")));
        TableInfo expectedM3u = new TableInfo("m3u_item", m3uColumns, new HashSet<>(0), m3uIndices);
        TableInfo foundM3u = TableInfo.read(db, "m3u_item");
        if (!expectedM3u.equals(foundM3u)) {
            return new RoomOpenHelper.ValidationResult(false, "m3u_item(app.lordalix.CatalogRoomDatabase.M3uItem).\n Expected:\n" + expectedM3u + "\n Found:\n" + foundM3u);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
    }

    @Override
    @NonNull
    protected SupportSQLiteOpenHelper createOpenHelper(@NonNull DatabaseConfiguration config) {
        SupportSQLiteOpenHelper.Callback openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(VERSION) {
            @Override
            public void createAllTables(@NonNull SupportSQLiteDatabase db) {
                createTables(db);
                db.execSQL(RoomMasterTable.CREATE_QUERY);
                db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '" + IDENTITY_HASH + "')");
            }

            @Override
            public void dropAllTables(@NonNull SupportSQLiteDatabase db) {
                db.execSQL("DROP TABLE IF EXISTS `catalog_item`");
                db.execSQL("DROP TABLE IF EXISTS `catalog_meta`");
                db.execSQL("DROP TABLE IF EXISTS `m3u_item`");
                List<? extends RoomDatabase.Callback> callbacks = mCallbacks;
                if (callbacks != null) {
                    for (RoomDatabase.Callback callback : callbacks) {
                        callback.onDestructiveMigration(db);
                    }
                }
            }

            @Override
            public void onCreate(@NonNull SupportSQLiteDatabase db) {
                List<? extends RoomDatabase.Callback> callbacks = mCallbacks;
                if (callbacks != null) {
                    for (RoomDatabase.Callback callback : callbacks) {
                        callback.onCreate(db);
                    }
                }
            }

            @Override
            public void onOpen(@NonNull SupportSQLiteDatabase db) {
                mDatabase = db;
                internalInitInvalidationTracker(db);
                List<? extends RoomDatabase.Callback> callbacks = mCallbacks;
                if (callbacks != null) {
                    for (RoomDatabase.Callback callback : callbacks) {
                        callback.onOpen(db);
                    }
                }
            }

            @Override
            public void onPreMigrate(@NonNull SupportSQLiteDatabase db) {
                DBUtil.dropFtsSyncTriggers(db);
            }

            @Override
            public void onPostMigrate(@NonNull SupportSQLiteDatabase db) {
            }

            @Override
            @NonNull
            public RoomOpenHelper.ValidationResult onValidateSchema(@NonNull SupportSQLiteDatabase db) {
                return validate(db);
            }
        }, IDENTITY_HASH, IDENTITY_HASH);
        SupportSQLiteOpenHelper.Configuration sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context)
                .name(config.name)
                .callback(openCallback)
                .build();
        return config.sqliteOpenHelperFactory.create(sqliteConfig);
    }

    @Override
    @NonNull
    protected InvalidationTracker createInvalidationTracker() {
        return new InvalidationTracker(this, new HashMap<>(0), new HashMap<>(0), "catalog_item", "catalog_meta", "m3u_item");
    }

    @Override
    public void clearAllTables() {
        super.assertNotMainThread();
        SupportSQLiteDatabase db = super.getOpenHelper().getWritableDatabase();
        try {
            super.beginTransaction();
            db.execSQL("DELETE FROM `catalog_item`");
            db.execSQL("DELETE FROM `catalog_meta`");
            db.execSQL("DELETE FROM `m3u_item`");
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
            db.query("PRAGMA wal_checkpoint(FULL)").close();
            if (!db.inTransaction()) {
                db.execSQL("VACUUM");
            }
        }
    }

    @Override
    @NonNull
    protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
        return new HashMap<>();
    }

    @Override
    @NonNull
    public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
        return new HashSet<>();
    }

    @Override
    @NonNull
    public List<Migration> getAutoMigrations(@NonNull Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
        return new ArrayList<>();
    }
}
