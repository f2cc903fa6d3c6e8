package app.lordalix.ui;

import android.os.SystemClock;
import android.widget.Button;

import java.util.ArrayList;

/**
 * A selection row with its key and entries, stamped with the uptime at which it was created.
 */
public final class TimedRow {
    public final boolean enabled;

    public final String key;

    public final Button row;

    public final ArrayList entries;

    public final long createdAt;

    public TimedRow(boolean enabled, String key, Button row, ArrayList entries) {
        this.enabled = enabled;
        this.key = key;
        this.row = row;
        this.entries = entries;
        // Stamped with uptime, not wall time, so clock changes do not affect it. Compare it only
        // with SystemClock.uptimeMillis().
        this.createdAt = SystemClock.uptimeMillis();
    }
}
