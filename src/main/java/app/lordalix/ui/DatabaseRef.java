/*
 * Pairs a Room catalog database with a mutable count of its users, which starts at one.
 */
package app.lordalix.ui;

import app.lordalix.CatalogRoomDatabase;
import kotlin.jvm.internal.Intrinsics;

public final class DatabaseRef {
    public final CatalogRoomDatabase database;
    public int users;

    public DatabaseRef(CatalogRoomDatabase catalogRoomDatabase) {
        this.database = catalogRoomDatabase;
        this.users = 1;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof DatabaseRef)) {
            return false;
        }
        DatabaseRef ref = (DatabaseRef) other;
        // Both fields take part in equality, so two refs to the same database stop being equal
        // once their user counts differ.
        return Intrinsics.areEqual(this.database, ref.database) && this.users == ref.users;
    }

    @Override
    public final int hashCode() {
        // The hash includes the user count as well, so it changes whenever users changes.
        return Integer.hashCode(this.users) + (this.database.hashCode() * 31);
    }

    @Override
    public final String toString() {
        return "Ref(room=" + this.database + ", users=" + this.users + ")";
    }
}
