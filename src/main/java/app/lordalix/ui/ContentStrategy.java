package app.lordalix.ui;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

/**
 * How catalogue content is loaded. The settings segments show them in this order as "On demand",
 * "Preload" and "Hybrid"; the choice is stored by name under "content_strategy" and RUNTIME is the
 * fallback.
 */
public enum ContentStrategy {
    RUNTIME,
    PRELOAD,
    HYBRID;

    /** The constants in declaration order, as a Kotlin enum's entries. */
    public static final EnumEntries<ContentStrategy> entries = EnumEntriesKt.enumEntries(values());
}
