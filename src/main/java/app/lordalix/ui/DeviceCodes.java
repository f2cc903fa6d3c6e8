/*
 * Turns typed device codes into one canonical form, or rejects them.
 */
package app.lordalix.ui;

import java.util.Locale;
import java.util.regex.Pattern;

import kotlin.text.StringsKt;
import kotlin.text.Regex;
public abstract class DeviceCodes {
    public static final Regex CODE_PATTERN = new Regex("^[0-9A-F]{12}$");

    /**
     * Trims, uppercases and strips whitespace, colons, dots and hyphens, then requires exactly 12
     * hex digits; "ab:cd:ef-01.23 45" gives "ABCDEF012345", while 11 or 13 digits give null.
     */
    public static final String normalizeCode(String str) {
        String upperCase = StringsKt.trim(str).toString().toUpperCase(Locale.ROOT);
        Pattern compile = Pattern.compile("[\\s:.-]");
        String replaceAll = compile.matcher(upperCase).replaceAll("");
        if (!CODE_PATTERN.matches(replaceAll)) {
            return null;
        }
        return replaceAll;
    }
}
