/*
 * Immutable value pairing an Outcome marker with its status text; two instances are equal only
 * when both parts match.
 */
package app.lordalix.ui;

import kotlin.jvm.internal.Intrinsics;

/**
 * Only text is null-checked; hashCode treats a null dot as zero. equals
 * compares dot by reference.
 */
public final class StatusLine {
    public final Outcome dot;
    public final String text;

    public StatusLine(Outcome dot, String text) {
        // The null check on text runs before either field is assigned.
        Intrinsics.checkNotNullParameter(text, "text");
        this.dot = dot;
        this.text = text;
    }

    @Override
    public final boolean equals(Object other) {
        if (this != other) {
            if (!(other instanceof StatusLine)) {
                return false;
            }
            StatusLine statusLine = (StatusLine) other;
            if (this.dot != statusLine.dot || !Intrinsics.areEqual(this.text, statusLine.text)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // The result is the text hash plus the dot hash times 31. For example, a null dot with
        // text "ab" gives 3105 + 0 = 3105.
        return this.text.hashCode() + ((this.dot == null ? 0 : this.dot.hashCode()) * 31);
    }

    @Override
    public final String toString() {
        return "StatusLine(dot=" + this.dot + ", text=" + this.text + ")";
    }
}
