/*
 * Decodes standard-alphabet Base64 that may omit its '=' padding. Malformed input is rejected with
 * IllegalArgumentException, and valid input is re-padded before being handed to Android's Base64.
 */
package app.lordalix.ui;

import android.util.Base64;

import kotlin.text.Regex;
import kotlin.text.StringsKt;

public abstract class Base64Decoder {
    public static final Regex BASE64_PATTERN = new Regex("[A-Za-z0-9+/]*={0,2}");

    public static byte[] decode2(String str) {
        String padding;
        // The pattern allows only A-Z, a-z, 0-9, '+' and '/', followed by at most two '='.
        // Whitespace, line breaks, '-' and '_' are all rejected.
        if (!BASE64_PATTERN.matches(str)) {
            throw new IllegalArgumentException("Illegal base64 character");
        }
        String trimmed = StringsKt.trimEnd(str, '=');
        int length = trimmed.length();
        // A single leftover character after the full 4-character groups carries only 6 bits, which
        // is less than one byte.
        if (length % 4 != 1) {
            // Padding, when present, must make the total length a multiple of 4: "QQ==" passes and
            // "QQ=" is rejected.
            if (str.length() - trimmed.length() == 0 || str.length() % 4 == 0) {
                // "QQ" has length 2, so 4 - 2 = 2 and "QQ==" is decoded. A length already
                // divisible by 4 gives 4 % 4 = 0, so no padding is added.
                int missing = 4 - (trimmed.length() % 4);
                int padCount = missing % 4;
                if (padCount < 0) {
                    throw new IllegalArgumentException("Count 'n' must be non-negative, but was " + padCount + ".");
                }
                switch (padCount) {
                    case 0:
                        padding = "";
                        break;
                    case 1:
                        padding = "=";
                        break;
                    default:
                        char[] chars = new char[padCount];
                        for (int i = 0; i < padCount; i++) {
                            chars[i] = '=';
                        }
                        padding = new String(chars);
                        break;
                }
                // Flag 2 is Base64.NO_WRAP.
                byte[] decoded = Base64.decode(trimmed.concat(padding), 2);
                return decoded;
            }
            throw new IllegalArgumentException("Input byte array has wrong 4-byte ending unit");
        }
        throw new IllegalArgumentException("Last unit does not have enough valid bits");
    }
}
