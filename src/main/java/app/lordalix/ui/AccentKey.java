/*
 * Stateless key: every AccentKey equals every other one, and all instances share the same fixed
 * hash code and text.
 */
package app.lordalix.ui;

public final class AccentKey {
    public AccentKey() {
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof AccentKey)) return false;
        return true;
    }

    @Override
    public final int hashCode() {
        // The hash is built only from constants, so it never changes.
        int result = Integer.hashCode(-1657045);
        result = result * 31 + Integer.hashCode(-1657045);
        return result;
    }

    @Override
    public final String toString() {
        return "Accent(site=-1657045, code=-1657045)";
    }
}
