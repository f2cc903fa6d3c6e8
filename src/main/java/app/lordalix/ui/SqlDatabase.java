/*
 * Declares the database operations the storage code calls: raw queries, inserts, deletes, SQL
 * execution, compiled statements, three transaction calls, an open check and close.
 */
package app.lordalix.ui;

import android.content.ContentValues;
import android.database.Cursor;

public interface SqlDatabase {
    Cursor query(String sql, String[] args);

    long insert(String table, ContentValues values);

    int delete(String table, String where, String[] args);

    void execSQL(String sql, Object[] args);

    StatementWrapper compileStatement2();

    void beginTransaction2();

    void setTransactionSuccessful2();

    void endTransaction2();

    boolean isOpen2();

    void close();
}
