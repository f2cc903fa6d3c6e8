/*
 * Lists the outcomes of a PIN check: success, wrong PIN, lockout, no PIN set, or an invalid PIN.
 */
package app.lordalix.ui;

public enum PinResult {
    SUCCESS,
    INCORRECT,
    LOCKED_OUT,
    NOT_CONFIGURED,
    INVALID_PIN
}
