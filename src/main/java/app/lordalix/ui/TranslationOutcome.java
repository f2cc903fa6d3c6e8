/*
 * Immutable result that holds srt text and two counts, translated and total, with value equality
 * and hashing over all three fields.
 */
package app.lordalix.ui;

import kotlin.jvm.internal.Intrinsics;

public final class TranslationOutcome {
    public final String srt;
    public final int translated;
    public final int total;
    @Override public boolean equals(Object other) {
        if (this != other) {
            if ( ! (other instanceof TranslationOutcome)) return false;
            TranslationOutcome outcome = (TranslationOutcome) other;
            // srt is compared by content, while the two counts are compared as ints.
            if ( ! (Intrinsics.areEqual(this.srt, outcome.srt))) return false;
            if ( ! (this.translated == outcome.translated)) return false;
            if ( ! (this.total == outcome.total)) return false;
        }
        return true;
    }
    @Override public int hashCode() {
        int value = this.srt.hashCode();
        value = value * 31 + Integer.hashCode(this.translated);
        value = value * 31 + Integer.hashCode(this.total);
        return value;
    }
    @Override public String toString() {
        // The printed prefix is Outcome, not the class name.
        return "Outcome(srt="
            + this.srt + ", translated="
            + this.translated + ", total="
            + this.total + ')';
    }
    public TranslationOutcome(int translated, int total, String srt) {
        // A null srt throws at construction, which is why hashCode can call srt.hashCode without a
        // null check.
        Intrinsics.checkNotNullParameter(srt, "srt");
        this.srt = srt;
        this.translated = translated;
        this.total = total;
    }
}
