/*
 * Normalizes and compares language tags. matches2 checks an m3u tag against a selected code in
 * three ways: by primary subtag, by Locale's three-letter code, or through isoMap, which pairs
 * two-letter codes with bibliographic three-letter forms such as fr with fre. languageOf turns a
 * tag into a display label via PlaylistUtilsKt.languageLabel. toIso3 reduces a tag to a bare two-
 * or three-letter code and looks it up in the lazily built isoCache. Both maps are set up once in
 * the static initializer.
 */
package app.lordalix.ui;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;
import kotlin.Pair;
import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Result;
import kotlin.collections.MapsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;
import app.audio.ResultFormatter;

public abstract class LanguageCodes2 {
    public static final Object isoMap;
    public static final Lazy isoCache;

    public static boolean matches2(String m3uCode, String code) {
        Intrinsics.checkNotNullParameter(code, "code");
        if (m3uCode == null) {
            return false;
        }
        Locale root = Locale.ROOT;
        String lowerCase = m3uCode.toLowerCase(root);
        Intrinsics.checkNotNullExpressionValue(lowerCase, "toLowerCase(...)");
        // The m3u tag loses everything from the first '-' and then from the first '_', so "FR-ca"
        // and "fr_CA" both become "fr".
        String m3u = StringsKt.substringBefore(lowerCase, '-', lowerCase);
        String m3u2 = StringsKt.substringBefore(m3u, '_', m3u);
        // A code that StringsKt.isBlank accepts here is treated as missing and never matches.
        if (StringsKt.isBlank(m3u2)) {
            m3u2 = null;
        }
        if (m3u2 == null) {
            return false;
        }
        String lowerCase2 = code.toLowerCase(root);
        Intrinsics.checkNotNullExpressionValue(lowerCase2, "toLowerCase(...)");
        // The selected code is cut only at '-', so "pt_BR" stays whole and will not pass the
        // direct comparison with a plain "pt".
        String sel = StringsKt.substringBefore(lowerCase2, '-', lowerCase2);
        if (m3u2.equals(sel)) {
            return true;
        }
        Object isoOrNot;
        // getISO3Language throws when no three-letter code exists. The failure becomes "", which
        // can never equal the non-blank m3u code, so only the remaining checks can still match.
        try {
            isoOrNot = new Locale(sel).getISO3Language();
        } catch (Throwable e) {
            isoOrNot = new Result.Failure(e);
        }
        if (isoOrNot instanceof Result.Failure) {
            isoOrNot = "";
        }
        // Example: m3u "fre" with selected "fr". Locale gives "fra", which does not match, but
        // isoMap maps "fr" to "fre", so the result is true. Likewise m3u "kmr" matches a selected
        // "ku".
        if (m3u2.equals((String) isoOrNot) || m3u2.equals(((Map) isoMap).get(sel)) || (sel.equals("ku") && m3u2.equals("kmr")) || (sel.equals("ckb") && m3u2.equals("ckb"))) {
            return true;
        }
        return false;
    }

    /**
     * Returns "" for "und" or codes accepted by StringsKt.isBlank. Otherwise it labels the Locale
     * language, falling back to raw when Locale yields none.
     */
    public static String languageOf(String code) {
        String raw = code;
        if (StringsKt.isBlank(raw) || raw.equals("und")) {
            raw = null;
        }
        if (raw == null) {
            return "";
        }
        List channelColors = PlaybackSettings.CHANNEL_COLORS;
        // Only the part before '-' reaches Locale, so "pt-BR" is labeled as "pt". A blank language
        // from Locale falls back to the whole raw tag.
        String iso2 = StringsKt.substringBefore(raw, '-', raw);
        String language = new Locale(iso2).getLanguage();
        if (StringsKt.isBlank(language)) {
            language = raw;
        }
        return PlaylistUtilsKt.languageLabel(language);
    }

    public static String toIso3(String code) {
        if (code == null) {
            return null;
        }
        Locale root = Locale.ROOT;
        String lowerCase = ResultFormatter.lowerCase(root, "ROOT", code, root, "toLowerCase(...)");
        String m3u2 = StringsKt.substringBefore(lowerCase, '-', lowerCase);
        String iso2 = StringsKt.substringBefore(m3u2, '_', m3u2);
        String candidate;
        // After cutting at '-' and then at '_', "und" and anything that is not exactly two or
        // three letters a–z give null. For example, "en_US" becomes "en", while "x-klingon" cuts
        // to "x" and yields null.
        if (iso2.equals("und")) {
            candidate = null;
        } else {
            Pattern compile = Pattern.compile("[a-z]{2,3}");
            Intrinsics.checkNotNullExpressionValue(compile, "compile(...)");
            if (compile.matcher(iso2).matches()) {
                candidate = iso2;
            } else {
                candidate = null;
            }
        }
        if (candidate == null) {
            return null;
        }
        // A candidate missing from isoCache is returned as is, so the result is never null once
        // the pattern has matched.
        String found = (String) ((Map) isoCache.getValue()).get(candidate);
        return found == null ? candidate : found;
    }

    static {
        Pair[] pairs = new Pair[19];
        Pair local = new Pair("fr", "fre");
        pairs[0] = local;
        Pair local2 = new Pair("de", "ger");
        pairs[1] = local2;
        Pair local3 = new Pair("nl", "dut");
        pairs[2] = local3;
        Pair local4 = new Pair("zh", "chi");
        pairs[3] = local4;
        Pair local5 = new Pair("fa", "per");
        pairs[4] = local5;
        Pair local6 = new Pair("ro", "rum");
        pairs[5] = local6;
        Pair local7 = new Pair("cs", "cze");
        pairs[6] = local7;
        Pair local8 = new Pair("sk", "slo");
        pairs[7] = local8;
        Pair local9 = new Pair("el", "gre");
        pairs[8] = local9;
        Pair local10 = new Pair("sq", "alb");
        pairs[9] = local10;
        Pair local11 = new Pair("hy", "arm");
        pairs[10] = local11;
        Pair local12 = new Pair("ka", "geo");
        pairs[11] = local12;
        Pair local13 = new Pair("is", "ice");
        pairs[12] = local13;
        Pair local14 = new Pair("mk", "mac");
        pairs[13] = local14;
        Pair local15 = new Pair("ms", "may");
        pairs[14] = local15;
        Pair local16 = new Pair("my", "bur");
        pairs[15] = local16;
        Pair local17 = new Pair("eu", "baq");
        pairs[16] = local17;
        Pair local18 = new Pair("cy", "wel");
        pairs[17] = local18;
        Pair local19 = new Pair("bo", "tib");
        pairs[18] = local19;
        isoMap = MapsKt.mapOf(pairs);
        isoCache = LazyKt.lazy(new StartupValueProvider(3));
    }

}
