package storage;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.lordalix.ui.SqlDatabase;
import app.lordalix.ui.StatementWrapper;

/**
 * SqlDatabase on a plain android.database.sqlite.SQLiteDatabase. PlaylistUtil.openDatabase uses
 * it when no Context is given (no Room, no shared instance, no migrations).
 */
public final class SqliteDb implements SqlDatabase {
    /**
     * The one statement the app compiles through SqlDatabase: a row of a catalogue import
     * (CatalogRepository binds 1-2, CatalogueAction binds 3-12).
     */
    public static final String CATALOG_ITEM_INSERT =
            "INSERT OR REPLACE INTO catalog_item(source_key, kind, id, name, group_name, channel_number, "
                    + "category_order, artwork, epg_id, rating, ext, added) VALUES(?,?,?,?,?,?,?,?,?,?,?,?)";

    public final SQLiteDatabase db;

    public SqliteDb(SQLiteDatabase db) {
        this.db = db;
    }

    @Override
    public Cursor query(String sql, String[] args) {
        return this.db.rawQuery(sql, args);
    }

    @Override
    public long insert(String table, ContentValues values) {
        return this.db.insertWithOnConflict(table, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    @Override
    public int delete(String table, String where, String[] args) {
        return this.db.delete(table, where, args);
    }

    @Override
    public void execSQL(String sql, Object[] args) {
        if (args == null) {
            this.db.execSQL(sql);
        } else {
            this.db.execSQL(sql, args);
        }
    }

    /** Compiles sql; the wrapper's kind 0 marks a framework SQLiteStatement. */
    public StatementWrapper compileStatement(String sql) {
        return new StatementWrapper(this.db.compileStatement(sql), 0);
    }

    @Override
    public StatementWrapper compileStatement2() {
        return compileStatement(CATALOG_ITEM_INSERT);
    }

    @Override
    public void beginTransaction2() {
        this.db.beginTransaction();
    }

    @Override
    public void setTransactionSuccessful2() {
        this.db.setTransactionSuccessful();
    }

    @Override
    public void endTransaction2() {
        this.db.endTransaction();
    }

    @Override
    public boolean isOpen2() {
        return this.db.isOpen();
    }

    @Override
    public void close() {
        this.db.close();
    }
}
