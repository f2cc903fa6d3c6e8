package app.lordalix.ui;

public abstract class LocaleDefaults {
    /**
     * Always 0. The static block runs once, on first use of the class.
     */
    public static final int defaultMode;

    static {
        defaultMode = 0;
        Y0.m_2.M("en");
    }
}
