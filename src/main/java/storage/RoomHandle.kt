package storage

import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import androidx.sqlite.db.SupportSQLiteDatabase
import app.lordalix.ui.DatabaseRef
import app.lordalix.ui.SqlDatabase
import app.lordalix.ui.StatementWrapper

/**
 * Shared Room catalog databases by canonical path (PlaylistUtil.openDatabase). Every access to
 * databases and to a DatabaseRef's users count holds lock.
 */
object DatabaseRegistry {
    @JvmField
    val lock = Any()

    @JvmField
    val databases = HashMap<String, DatabaseRef>()
}

/**
 * SqlDatabase on a shared Room catalog database. Each handle holds one reference of shared; close
 * gives it back, and the last one closes the Room database and drops it from the registry.
 */
class RoomHandle : SqlDatabase {
    @JvmField
    var shared: DatabaseRef? = null

    @JvmField
    var path: String? = null

    private var closed = false

    private val db: SupportSQLiteDatabase
        get() = shared!!.database.openHelper.writableDatabase

    override fun query(sql: String, args: Array<String>?): Cursor =
        if (args == null) db.query(sql) else db.query(sql, args)

    // A row with the same key replaces the stored one: a reload of a source rewrites its catalog_meta row.
    override fun insert(table: String, values: ContentValues): Long =
        db.insert(table, SQLiteDatabase.CONFLICT_REPLACE, values)

    override fun delete(table: String, where: String?, args: Array<String>?): Int =
        db.delete(table, where, args)

    override fun execSQL(sql: String, args: Array<Any?>?) {
        if (args == null) db.execSQL(sql) else db.execSQL(sql, args)
    }

    /** Kind 1 marks a SupportSQLiteStatement (see StatementWrapper). */
    override fun compileStatement2(): StatementWrapper =
        StatementWrapper(db.compileStatement(SqliteDb.CATALOG_ITEM_INSERT), 1)

    override fun beginTransaction2() = db.beginTransaction()

    override fun setTransactionSuccessful2() = db.setTransactionSuccessful()

    override fun endTransaction2() = db.endTransaction()

    override fun isOpen2(): Boolean = !closed && db.isOpen

    override fun close() {
        synchronized(DatabaseRegistry.lock) {
            if (closed) return
            closed = true
            val ref = shared ?: return
            ref.users--
            if (ref.users <= 0) {
                ref.database.close()
                val key = path
                if (key != null && DatabaseRegistry.databases[key] === ref) {
                    DatabaseRegistry.databases.remove(key)
                }
            }
        }
    }
}
