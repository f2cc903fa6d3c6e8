/*
 * Holds one volatile long, read and written atomically across threads.
 */
package app.lordalix.ui;

public final class TimestampHolder {
    public volatile long timestamp;
}
