package util;

/**
 * String concatenation kept as a call (ListEditorDialog prefixes its subtitle line with it).
 */
public final class StringJoin {
    private StringJoin() {
    }

    /** Returns prefix followed by s, for example join("· ", "12 channels") = "· 12 channels". */
    public static String join(String prefix, String s) {
        return prefix + s;
    }
}
