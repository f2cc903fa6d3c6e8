/*
 * An immutable value that pairs an optional format string with the capability reason behind it,
 * and compares equal over both fields.
 */
package app.lordalix.ui;

public final class FormatSelection {
    /**
     * The format may be null, and both equals and hashCode handle that case.
     */
    public final String format;
    public final CapabilityReason reason;

    public FormatSelection(String str, CapabilityReason reason) {
        this.format = str;
        this.reason = reason;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof FormatSelection)) {
            return false;
        }
        FormatSelection selection = (FormatSelection) obj;
        return kotlin.jvm.internal.Intrinsics.areEqual(this.format, selection.format) && this.reason == selection.reason;
    }

    @Override
    public final int hashCode() {
        String str = this.format;
        // A null format hashes as 0, but reason must be non-null or hashCode throws.
        return ((str == null ? 0 : str.hashCode()) * 31) + this.reason.hashCode();
    }

    @Override
    public final String toString() {
        return "Selection(format=" + this.format + ", reason=" + this.reason + ")";
    }
}
