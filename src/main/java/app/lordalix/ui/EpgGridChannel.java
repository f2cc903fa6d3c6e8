/*
 * Wraps a channel entry as a value type whose equality, hash code and text form all depend on that
 * entry alone.
 */
package app.lordalix.ui;

import java.util.Objects;

public final class EpgGridChannel {
    public final ChannelEntry entry;

    public EpgGridChannel(ChannelEntry entry) {
        this.entry = entry;
    }

    @Override
    public final boolean equals(Object other) {
        if (this != other) {
            if (other instanceof EpgGridChannel) {
                ChannelEntry channel = ((EpgGridChannel) other).entry;
                if (Objects.equals(this.entry, channel)) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Equal wrappers always hold equal entries, so hashing only the entry keeps hashCode
        // consistent with equals.
        return this.entry.hashCode() * 31;
    }

    @Override
    public final String toString() {
        return "EpgGridChannel(entry=" + this.entry + ", programmes=null)";
    }
}
