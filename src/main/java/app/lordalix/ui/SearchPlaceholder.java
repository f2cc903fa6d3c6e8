/*
 * Holds one shared instance of an otherwise empty class.
 */
package app.lordalix.ui;

public final class SearchPlaceholder {
    public static final SearchPlaceholder INSTANCE = new SearchPlaceholder();
}
