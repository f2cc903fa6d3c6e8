/*
 * A process-wide, insertion-ordered map held in a static field, with no synchronization of its
 * own.
 */
package app.lordalix.ui;

import java.util.LinkedHashMap;

public final class Registry {
    public static final Registry INSTANCE = new Registry();
    public static final LinkedHashMap entries = new LinkedHashMap();
}
