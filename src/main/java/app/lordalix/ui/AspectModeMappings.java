/*
 * Builds a table from AspectMode ordinals to switch case numbers: ordinal 2 gives 1, ordinal 1
 * gives 2, ordinal 0 gives 3. Any other ordinal stays 0.
 */
package app.lordalix.ui;

public abstract class AspectModeMappings {
    public static final int[] $EnumSwitchMapping$0;

    // Maps AspectMode ordinals to switch case labels
    static {
        int[] mapping = new int[AspectMode.values().length];
        try {
            mapping[2] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            mapping[1] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            mapping[0] = 3;
        } catch (NoSuchFieldError e) {}
        $EnumSwitchMapping$0 = mapping;
    }
}
