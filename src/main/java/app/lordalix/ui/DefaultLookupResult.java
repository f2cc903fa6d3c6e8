/*
 * Exposes one shared DefaultLookupResult instance that adds nothing to LookupResult.
 */
package app.lordalix.ui;

public final class DefaultLookupResult extends LookupResult {
   public static final DefaultLookupResult INSTANCE = new DefaultLookupResult();
}
