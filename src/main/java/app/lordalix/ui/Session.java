/*
 * An immutable value holding a session token, a base url and an allowed-downloads count, whose
 * equals, hashCode and toString all use those three fields.
 */
package app.lordalix.ui;

import kotlin.jvm.internal.Intrinsics;
import app.audio.ResultFormatter;

public final class Session {
    public final String token;
    public final String baseUrl;
    public final int allowedDownloads;

    /**
     * Only token is null-checked, and the parameters put allowedDownloads first, unlike the field
     * order.
     */
    public Session(int allowedDownloads, String token, String baseUrl) {
        Intrinsics.checkNotNullParameter(token, "token");
        this.token = token;
        this.baseUrl = baseUrl;
        this.allowedDownloads = allowedDownloads;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof Session)) {
            return false;
        }
        Session o = (Session) other;
        String str0 = this.token;
        String t0 = o.token;
        if (!Intrinsics.areEqual(str0, t0)) {
            return false;
        }
        t0 = o.baseUrl;
        if (!Intrinsics.areEqual(this.baseUrl, t0)) {
            return false;
        }
        if (this.allowedDownloads != o.allowedDownloads) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Folds baseUrl into the token hash times 31 through combineHash, then adds the
        // allowedDownloads hash; it uses the same three fields as equals, so equal Sessions hash
        // alike.
        return Integer.hashCode(this.allowedDownloads) + ResultFormatter.combineHash(this.token.hashCode() * 31, 31, this.baseUrl);
    }

    @Override
    public final String toString() {
        return "Session(token=" + this.token + ", baseUrl=" + this.baseUrl + ", allowedDownloads=" + this.allowedDownloads + ")";
    }
}
