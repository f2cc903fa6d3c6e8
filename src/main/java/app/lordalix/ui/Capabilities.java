/*
 * Immutable value holder for four capability facts: a presence flag, declared names, supported
 * names and a validity flag. It has value equality over all four fields, a hash built from the
 * same fields, and a readable string form.
 */
package app.lordalix.ui;

import java.util.List;
import kotlin.jvm.internal.Intrinsics;

public final class Capabilities {
    public final boolean present;
    public final List declared;
    /**
     * Typed as Object although the constructor only receives a List, so callers reading it must
     * cast.
     */
    public final Object supported;
    public final boolean valid;

    public Capabilities(boolean present, List declaredNames, List supportedNames, boolean valid) {
        this.present = present;
        this.declared = declaredNames;
        this.supported = supportedNames;
        this.valid = valid;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Capabilities)) {
            return false;
        }
        Capabilities capabilities = (Capabilities) obj;
        // Fields are compared in declaration order, and the first mismatch returns false, so two
        // instances are equal only when all four match.
        if (this.present != capabilities.present || !Intrinsics.areEqual(this.declared, capabilities.declared) || !Intrinsics.areEqual(this.supported, capabilities.supported) || this.valid != capabilities.valid) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Each step multiplies the running value by 31 before adding the next field. With
        // present=true this starts from 1231*31, because Boolean.hashCode(true) is 1231.
        int hash = Boolean.hashCode(this.present) * 31;
        int hash2 = (this.declared.hashCode() + hash) * 31;
        int hash3 = (this.supported.hashCode() + hash2) * 31;
        return Boolean.hashCode(this.valid) + hash3;
    }

    @Override
    public final String toString() {
        return "Capabilities(present=" + this.present + ", declared=" + this.declared + ", supported=" + this.supported + ", valid=" + this.valid + ")";
    }
}
