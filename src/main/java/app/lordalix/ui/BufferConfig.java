/*
 * Immutable value that holds four buffering durations in milliseconds, with equality and hashing
 * over all four fields.
 */
package app.lordalix.ui;

public final class BufferConfig {
    public final int minMs;
    public final int maxMs;
    public final int startMs;
    public final int rebufferMs;
    public BufferConfig(int minMs, int maxMs, int startMs, int rebufferMs) {
        this.minMs = minMs;
        this.maxMs = maxMs;
        this.startMs = startMs;
        this.rebufferMs = rebufferMs;
    }
    /**
     * Identical references are equal at once; otherwise every field must match, so two configs
     * built from the same four numbers are equal.
     */
    @Override public boolean equals(Object other) {
        if (this != other) {
            if ( ! (other instanceof BufferConfig)) return false;
            BufferConfig config = (BufferConfig) other;
            if ( ! (this.minMs == config.minMs)) return false;
            if ( ! (this.maxMs == config.maxMs)) return false;
            if ( ! (this.startMs == config.startMs)) return false;
            if ( ! (this.rebufferMs == config.rebufferMs)) return false;
        }
        return true;
    }
    /**
     * Folds the fields in declaration order, multiplying by 31 at each step; for example minMs=1
     * with the others 0 gives ((1*31+0)*31+0)*31+0 = 29791.
     */
    @Override public int hashCode() {
        int value = Integer.hashCode(this.minMs);
        value = value * 31 + Integer.hashCode(this.maxMs);
        value = value * 31 + Integer.hashCode(this.startMs);
        value = value * 31 + Integer.hashCode(this.rebufferMs);
        return value;
    }
    /**
     * The printed prefix is Buffer, not the class name.
     */
    @Override public String toString() {
        return "Buffer(minMs="
            + this.minMs
            + ", maxMs="
            + this.maxMs
            + ", startMs="
            + this.startMs
            + ", rebufferMs="
            + this.rebufferMs
            + ')';
    }
}
