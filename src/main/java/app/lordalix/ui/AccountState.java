/*
 * Immutable snapshot of one account check: a status string, an optional expiry, the time the check
 * ran, and an optional username and connection counts. equals, hashCode and toString all cover the
 * same six fields, so two snapshots with identical values but a different checkedAt are unequal.
 */
package app.lordalix.ui;

import kotlin.jvm.internal.Intrinsics;

public final class AccountState {
    public final Integer activeConnections;
    /**
     * checkedAt is a primitive long, so it cannot be null, and equals compares it with != rather
     * than Intrinsics.areEqual.
     */
    public final long checkedAt;
    public final Long expiresAt;
    public final Integer maxConnections;
    public final String status;
    public final String username;

    public AccountState(String status, Long expiresAt, long checkedAt, String username, Integer activeConnections, Integer maxConnections) {
        this.status = status;
        this.expiresAt = expiresAt;
        this.checkedAt = checkedAt;
        this.username = username;
        this.activeConnections = activeConnections;
        this.maxConnections = maxConnections;
    }

    @Override
    public final boolean equals(Object other) {
        if (this != other) {
            if (!(other instanceof AccountState)) {
                return false;
            }
            AccountState accountState = (AccountState) other;
            if (!Intrinsics.areEqual(this.status, accountState.status) || !Intrinsics.areEqual(this.expiresAt, accountState.expiresAt) || this.checkedAt != accountState.checkedAt || !Intrinsics.areEqual(this.username, accountState.username) || !Intrinsics.areEqual(this.activeConnections, accountState.activeConnections) || !Intrinsics.areEqual(this.maxConnections, accountState.maxConnections)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // status must be non-null here, because it is dereferenced without a check. Each field is
        // folded in with multiplier 31, and a null counts as 0. For example, with every nullable
        // field null and checkedAt 0, the result is status.hashCode() times 31 to the fifth power,
        // wrapping on int overflow.
        int hashCode = this.status.hashCode() * 31;
        Long expiresAt = this.expiresAt;
        int result = (Long.hashCode(this.checkedAt) + ((hashCode + (expiresAt == null ? 0 : expiresAt.hashCode())) * 31)) * 31;
        String username = this.username;
        result = (result + (username == null ? 0 : username.hashCode())) * 31;
        Integer activeConnections = this.activeConnections;
        result = (result + (activeConnections == null ? 0 : activeConnections.hashCode())) * 31;
        Integer maxConnections = this.maxConnections;
        return result + (maxConnections != null ? maxConnections.hashCode() : 0);
    }

    @Override
    public final String toString() {
        return "State(status=" + this.status + ", expiresAt=" + this.expiresAt + ", checkedAt=" + this.checkedAt + ", username=" + this.username + ", activeConnections=" + this.activeConnections + ", maxConnections=" + this.maxConnections + ")";
    }
}
