package app.lordalix.ui;

import android.database.sqlite.SQLiteStatement;

import java.io.Closeable;
import java.io.IOException;

/**
 * kind 0 means delegate is a SQLiteStatement. Any other kind casts it to SupportSQLiteStatement, so a mismatched
 * pair throws ClassCastException on first use.
 */
public final class StatementWrapper implements Closeable {
    public final int kind;
    public final Closeable delegate;

    public StatementWrapper(Closeable closeable, int i6) {
        this.kind = i6;
        this.delegate = closeable;
    }

    /**
     * For SQLiteStatement, bind indexes start at 1.
     */
    public final void bindLong(int i6, long j6) {
        switch (this.kind) {
            case 0:
                ((SQLiteStatement) this.delegate).bindLong(i6, j6);
                break;
            default:
                ((androidx.sqlite.db.SupportSQLiteStatement) this.delegate).bindLong(i6, j6);
                break;
        }
    }

    @Override // java.io.Closeable, java.lang.AutoCloseable
    public final void close() throws IOException {
        switch (this.kind) {
            case 0:
                ((SQLiteStatement) this.delegate).close();
                break;
            default:
                ((androidx.sqlite.db.SupportSQLiteStatement) this.delegate).close();
                break;
        }
    }

    public final void bindString(int i6, String str) {
        switch (this.kind) {
            case 0:
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(str, "value");
                ((SQLiteStatement) this.delegate).bindString(i6, str);
                break;
            default:
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(str, "value");
                ((androidx.sqlite.db.SupportSQLiteStatement) this.delegate).bindString(i6, str);
                break;
        }
    }

    /**
     * bindString for the catalogue-import INSERT rows (CatalogueAction), where optional columns
     * may be null: a null value binds SQL NULL.
     */
    public final void bindString2(int index, String value) {
        if (value != null) {
            bindString(index, value);
        } else if (this.kind == 0) {
            ((SQLiteStatement) this.delegate).bindNull(index);
        } else {
            ((androidx.sqlite.db.SupportSQLiteStatement) this.delegate).bindNull(index);
        }
    }

    /** Same as bindLong (catalogue-import INSERT rows, CatalogueAction). */
    public final void bindLong2(int index, long value) {
        bindLong(index, value);
    }
}
