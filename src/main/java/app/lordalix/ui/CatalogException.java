/*
 * Checked exception that carries a numeric code alongside its message.
 */
package app.lordalix.ui;

public final class CatalogException extends Exception {
    public final int code;

    public CatalogException(int code, String message) {
        super(message);
        this.code = code;
    }
}
