/*
 * Checked GeneralSecurityException that carries only a message.
 */
package app.lordalix.ui;

import java.security.GeneralSecurityException;

public final class CryptoException extends GeneralSecurityException {
    public CryptoException(String message) {
        super(message);
    }
}
