/*
 * Declares an empty LookupResult subtype with no state or behaviour of its own.
 */
package app.lordalix.ui;

public final class PlaceholderLookupResult extends LookupResult {
}
