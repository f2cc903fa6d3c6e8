package app.lordalix.ui;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

/**
 * Filter buttons of the My List page. key is compared with MyListItem.kind; a null key keeps
 * every item. labelKey is the English text passed to the page's translator.
 */
public enum FilterType {
    ALL(null, "All"),
    MOVIES("movie", "Movies"),
    SERIES("series", "Series");

    /** The constants in declaration order, as a Kotlin enum's entries. */
    public static final EnumEntries<FilterType> ENTRIES = EnumEntriesKt.enumEntries(values());

    public final String key;
    public final String labelKey;

    FilterType(String key, String labelKey) {
        this.key = key;
        this.labelKey = labelKey;
    }
}
