/*
 * A checked GeneralSecurityException that carries a message and its underlying cause.
 */
package app.lordalix.ui;

import java.security.GeneralSecurityException;

public final class CryptoException2
extends GeneralSecurityException {
    public CryptoException2(String string, Throwable throwable) {
        super(string, throwable);
    }
}
