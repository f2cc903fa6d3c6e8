/*
 * Language-code helpers. normalizeLanguage passes a code through ResultFormatter.lowerCase with
 * Locale.ROOT, turns underscores into hyphens and maps a few alias codes onto others.
 * matchesLanguage normalizes only its first argument, then accepts an exact match or an equal part
 * before the first hyphen.
 */
package app.lordalix.ui;

import app.audio.ResultFormatter;
import java.util.List;
import java.util.Locale;

import kotlin.collections.ArraysKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public abstract class LanguageCodes {
    public static final List SUPPORTED_LANGUAGES = ArraysKt.asList(new String[]{"en", "de", "no", "sv", "ku", "ckb", "ar", "tr", "ru", "fi", "fa"});

    public static boolean matchesLanguage(String code, String main) {
        Intrinsics.checkNotNullParameter(code, "code");
        Intrinsics.checkNotNullParameter(main, "main");

        code = normalizeLanguage(code);

        // substringBefore returns the whole string when there is no hyphen, so "pt_br" normalizes
        // to "pt-br" and matches main "pt-pt" through the shared base "pt", while "en" matches
        // "en-us".
        return code.equals(main) || StringsKt.substringBefore(code, '-', code).equals(StringsKt.substringBefore(main, '-', main));
    }

    public static String normalizeLanguage(String language) {
        Intrinsics.checkNotNullParameter(language, "language");

        Locale roRoot = Locale.ROOT;

        String normalized = ResultFormatter.lowerCase(roRoot, "ROOT", language, roRoot, "toLowerCase(...)");
        normalized = StringsKt.replace(normalized, '_', '-', false);

        // Map legacy and alias codes onto the codes the app uses.
        switch (normalized.hashCode()) {
            // Each case branches on the hash, then equals confirms the exact code; for example,
            // "nb" and "nn" both become "no", while only a bare "pt" becomes "pt-pt".
            case 3365:
                if (normalized.equals("in")) {
                    normalized = "id";
                }
                break;
            case 3374:
                if (normalized.equals("iw")) {
                    normalized = "he";
                }
                break;
            case 3391:
                if (normalized.equals("ji")) {
                    normalized = "yi";
                }
                break;
            case 3508:
                if (normalized.equals("nb")) {
                    normalized = "no";
                }
                break;
            case 3520:
                if (normalized.equals("nn")) {
                    normalized = "no";
                }
                break;
            case 3588:
                if (normalized.equals("pt")) {
                    normalized = "pt-pt";
                }
                break;
            case 3886:
                if (normalized.equals("zh")) {
                    normalized = "zh-cn";
                }
                break;
        }


        return normalized;
    }
}
