/*
 * Immutable record of a media load failure: the IOException, an optional phase, a details string
 * and two flags. It has value equality over all five fields and a matching hash.
 */
package app.lordalix.ui;

import app.audio.ResultFormatter;
import java.io.IOException;
import kotlin.jvm.internal.Intrinsics;

public final class LoadFailure {
    public final IOException error;
    public final String phase;
    public final String details;
    public final boolean emptyTs;
    public final boolean nonMedia;

    public LoadFailure(IOException error, String phase, String details, boolean emptyTs, boolean nonMedia) {
        // error and details must be non-null, and a null for either throws right away. phase has
        // no such check and may be null.
        Intrinsics.checkNotNullParameter(error, "error");
        Intrinsics.checkNotNullParameter(details, "details");
        this.error = error;
        this.phase = phase;
        this.details = details;
        this.emptyTs = emptyTs;
        this.nonMedia = nonMedia;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof LoadFailure)) {
            return false;
        }
        LoadFailure loadFailure = (LoadFailure) obj;
        if (!Intrinsics.areEqual(this.error, loadFailure.error) || !Intrinsics.areEqual(this.phase, loadFailure.phase) || !Intrinsics.areEqual(this.details, loadFailure.details) || this.emptyTs != loadFailure.emptyTs || this.nonMedia != loadFailure.nonMedia) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // The running hash is multiplied by 31 between fields in declaration order.
        // ResultFormatter.combineHash folds in phase and details, starting from error.hashCode()
        // times 31.
        int hash = ResultFormatter.combineHash(ResultFormatter.combineHash(this.error.hashCode() * 31, 31, this.phase), 31, this.details);
        int hash2 = (Boolean.hashCode(this.emptyTs) + hash) * 31;
        return Boolean.hashCode(this.nonMedia) + hash2;
    }

    @Override
    public final String toString() {
        // The text starts with "Failure(", not the class name, which matters when searching logs.
        return "Failure(error=" + this.error + ", phase=" + this.phase + ", details=" + this.details + ", emptyTs=" + this.emptyTs + ", nonMedia=" + this.nonMedia + ")";
    }
}
