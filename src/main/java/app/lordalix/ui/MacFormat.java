/*
 * Two string helpers for user-entered values: one turns bare hex into colon-separated pairs, the
 * other pulls the first run of digits out of a name as an Integer. Both trim their input first,
 * and the only shared state is the compiled regex.
 */
package app.lordalix.ui;

import kotlin.jvm.internal.Intrinsics;
import kotlin.collections.CollectionsKt;
import kotlin.text.MatchResult;
import kotlin.text.Regex;
import kotlin.text.StringsKt;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class MacFormat {
    /**
     * One capture group, so getGroupValues().get(1) holds the digits of the first match.
     */
    public static final Regex PATTERN = new Regex("(\\d+)");

    // Twelve hex digits are grouped in pairs separated by ':'; other input is only trimmed and upper-cased.
    public static String formatMacAddress(String code) {
        Intrinsics.checkNotNullParameter(code, "code");
        // Locale.ROOT keeps upper-casing the same whatever the device language is.
        String string = StringsKt.trim((CharSequence) code).toString().toUpperCase(Locale.ROOT);
        Intrinsics.checkNotNullExpressionValue(string, "toUpperCase(...)");
        Pattern pattern = Pattern.compile("^[0-9A-F]{12}$");
        Intrinsics.checkNotNullExpressionValue(pattern, "compile(...)");
        // Only exactly twelve hex digits are grouped: " 0a1b2c3d4e5f " becomes
        // "0A:1B:2C:3D:4E:5F", while "0a-1b" comes back as "0A-1B".
        if (pattern.matcher(string).matches()) {
            int n2 = string.length();
            int n = n2 % 2 == 0 ? 0 : 1;
            ArrayList list = new ArrayList(n2 / 2 + n);
            int n5;
            // Cuts the string into two-character pieces; twelve characters always give six pieces,
            // so the odd-length extra slot is never needed.
            for (int n4 = 0; n4 >= 0 && n4 < n2; n4 = n5) {
                n5 = n4 + 2;
                CharSequence charSequence = string.subSequence(n4, n5 >= 0 && n5 <= n2 ? n5 : n2);
                Intrinsics.checkNotNullParameter(charSequence, "it");
                list.add(charSequence.toString());
            }
            // A limit of -1 means no truncation, so the "..." marker is never appended.
            string = CollectionsKt.joinToString(list, ":", "", "", -1, "...", null);
        }
        return string;
    }

    // Returns the number captured by PATTERN in the trimmed name, or null.
    public static Integer parseNumber(String name) {
        Intrinsics.checkNotNullParameter(name, "name");
        String string = StringsKt.trim((CharSequence) name).toString();
        Regex pattern = PATTERN;
        pattern.getClass();
        Intrinsics.checkNotNullParameter(string, "input");
        Matcher matcher = pattern.toPattern().matcher(string);
        Intrinsics.checkNotNullExpressionValue(matcher, "matcher(...)");
        // Searches from index 0 for the first run of digits: "Ch 12 HD" gives 12, and a name
        // without digits gives null.
        MatchResult match = pattern.find(string, 0);
        if (match != null) {
            String group = (String) ((List) match.getGroupValues()).get(1);
            if (group != null) {
                // toIntOrNull also returns null for a digit run too large for Int, such as eleven
                // digits.
                return StringsKt.toIntOrNull(group);
            }
        }
        return null;
    }
}
