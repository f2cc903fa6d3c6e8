/*
 * Layout params that start as WRAP_CONTENT in both directions and carry a weight plus a
 * matchParent flag taken from the given flags.
 */
package app.lordalix.ui;

import android.view.ViewGroup;

public final class WeightedLayoutParams extends ViewGroup.LayoutParams {
    public final float weight;
    public final boolean matchParent;

    public WeightedLayoutParams(float weight, int flags) {
        super(-2, -2);
        // Bit 1 selects the default weight, bit 2 clears matchParent
        float resolvedWeight = (flags & 1) != 0 ? 1.0f : weight;
        boolean resolvedMatchParent = (flags & 2) == 0;
        this.weight = resolvedWeight;
        this.matchParent = resolvedMatchParent;
    }
}
