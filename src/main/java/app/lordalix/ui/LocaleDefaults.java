/*
 * Holds the static defaultMode value, which is set to zero when the class is first loaded.
 */
package app.lordalix.ui;


import kotlin.collections.CollectionsKt;
public abstract class LocaleDefaults {
    public static final int defaultMode;

    static {
        defaultMode = 0;
        CollectionsKt.listOf("en");
    }
}
