package app.audio;

import java.util.Locale;

/**
 * Small shared snippets the compiler moved out of many classes: a step of a data class's
 * hashCode, lower-casing with a given locale, and string concatenations. Each group keeps the
 * names its callers use; names of one group do the same thing.
 */
public final class ResultFormatter {
    private ResultFormatter() {
    }

    /** One hashCode step: (acc + hash of s, 0 for null) * mult. */
    public static int combineHash(int acc, int mult, String s) {
        return (acc + (s == null ? 0 : s.hashCode())) * mult;
    }

    public static int hashStep(int acc, int mult, String s) {
        return combineHash(acc, mult, s);
    }

    public static int mixHash(int acc, int mult, String s) {
        return combineHash(acc, mult, s);
    }

    /**
     * s.toLowerCase(locale). The first locale and the two strings are what the caller's null
     * checks named ("ROOT", "toLowerCase(...)"); only the second locale is used.
     */
    public static String lowerCase(Locale checked, String checkedName, String s, Locale locale, String resultName) {
        String lower = s.toLowerCase(locale);
        if (lower == null) {
            throw new NullPointerException(resultName);
        }
        return lower;
    }

    public static String toLowerCase(Locale checked, String checkedName, String s, Locale locale, String resultName) {
        return lowerCase(checked, checkedName, s, locale, resultName);
    }

    public static String e(Locale checked, String checkedName, String s, Locale locale, String resultName) {
        return lowerCase(checked, checkedName, s, locale, resultName);
    }

    /** prefix + value. */
    public static String concat(String prefix, Object value) {
        return prefix + value;
    }

    /** a + b + c. */
    public static String concat(String a, Object b, String c) {
        return a + b + c;
    }

    public static String concat3(String a, Object b, String c) {
        return a + b + c;
    }

    public static String formatLabel(String a, String b) {
        return a + b;
    }

    public static String formatVersioned(String a, String b, String c) {
        return a + b + c;
    }

    /** prefix + n ("Track 3", "E4", "MY-12"). */
    public static String numbered(int n, String prefix) {
        return prefix + n;
    }

    public static String prefixNumber(int n, String prefix) {
        return prefix + n;
    }

    public static String format(int n, String prefix) {
        return prefix + n;
    }
}
