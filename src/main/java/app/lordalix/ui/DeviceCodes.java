package app.lordalix.ui;

import java.util.Locale;
import java.util.regex.Pattern;

public abstract class DeviceCodes {
    public static final k1.l_2 CODE_PATTERN = new k1.l_2("^[0-9A-F]{12}$");

    /**
     * Upper-cases the input and strips whitespace, ':', '.' and '-'. Returns null unless exactly
     * 12 hex digits remain, e.g. "aa:bb:cc:dd:ee:ff" becomes "AABBCCDDEEFF".
     */
    public static final String normalizeCode(String str) {
        String upperCase = q1.k_2.J0(str).toString().toUpperCase(Locale.ROOT);
        Pattern compile = Pattern.compile("[\\s:.-]");
        String replaceAll = compile.matcher(upperCase).replaceAll("");
        if (!CODE_PATTERN.b(replaceAll)) {
            return null;
        }
        return replaceAll;
    }
}
