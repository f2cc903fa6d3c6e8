/*
 * Unchecked error with a fixed message for an account that cannot be used at this moment.
 */
package app.lordalix.ui;

public final class AccountInUseException extends IllegalStateException {
    public AccountInUseException() {
        super("The account is in use on another device or not active right now");
    }
}
