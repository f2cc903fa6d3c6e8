package app.lordalix.ui;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Compares and converts playlist language codes, including the bibliographic three-letter forms.
 */
public abstract class LanguageCodes2 {
    public static final Object isoMap;
    public static final X0.d_2 isoCache;

    /**
     * True when the playlist code m3uCode names the same language as code; a null m3uCode never
     * matches.
     */
    public static boolean matches2(String m3uCode, String code) {
        k1.f_2.e(code, "code");
        if (m3uCode == null) {
            return false;
        }
        // Locale.ROOT keeps lowercasing independent of the device language, which could otherwise
        // change how "I" is lowercased.
        Locale root = Locale.ROOT;
        String lowerCase = m3uCode.toLowerCase(root);
        k1.f_2.d(lowerCase, "toLowerCase(...)");
        String m3u = q1.k_2.F0(lowerCase, '-', lowerCase);
        String m3u2 = q1.k_2.F0(m3u, '_', m3u);
        // A code that q1.k_2.t0 accepts here is treated as missing and never matches.
        if (q1.k_2.t0(m3u2)) {
            m3u2 = null;
        }
        if (m3u2 == null) {
            return false;
        }
        String lowerCase2 = code.toLowerCase(root);
        k1.f_2.d(lowerCase2, "toLowerCase(...)");
        String sel = q1.k_2.F0(lowerCase2, '-', lowerCase2);
        if (m3u2.equals(sel)) {
            return true;
        }
        Object isoOrNot;
        try {
            // getISO3Language throws when no three-letter code exists. The failure is caught and
            // replaced so the comparison below still runs.
            isoOrNot = new Locale(sel).getISO3Language();
        } catch (Throwable e) {
            isoOrNot = new X0.b_2(e);
        }
        if (isoOrNot instanceof X0.b_2) {
            isoOrNot = "";
        }
        // getISO3Language gives terminology codes such as "fra"; isoMap adds bibliographic ones
        // such as "fre". "ku" also matches "kmr".
        if (m3u2.equals((String) isoOrNot) || m3u2.equals(((Map) isoMap).get(sel)) || (sel.equals("ku") && m3u2.equals("kmr")) || (sel.equals("ckb") && m3u2.equals("ckb"))) {
            return true;
        }
        return false;
    }

    /**
     * Returns "" for "und" or codes accepted by q1.k_2.t0. Otherwise it labels the Locale
     * language, falling back to raw when Locale yields none.
     */
    public static String languageOf(String code) {
        String raw = code;
        if (q1.k_2.t0(raw) || raw.equals("und")) {
            raw = null;
        }
        if (raw == null) {
            return "";
        }
        List channelColors = PlaybackSettings.CHANNEL_COLORS;
        String iso2 = q1.k_2.F0(raw, '-', raw);
        String language = new Locale(iso2).getLanguage();
        if (q1.k_2.t0(language)) {
            language = raw;
        }
        return PlaylistUtilsKt.languageLabel(language);
    }

    /**
     * Returns null for null, "und" or anything other than two or three lowercase ASCII letters
     * after normalising. Otherwise it returns isoCache's mapping, or the code itself when
     * unmapped.
     */
    public static String toIso3(String code) {
        if (code == null) {
            return null;
        }
        Locale root = Locale.ROOT;
        String lowerCase = B.O_2.e(root, "ROOT", code, root, "toLowerCase(...)");
        String m3u2 = q1.k_2.F0(lowerCase, '-', lowerCase);
        String iso2 = q1.k_2.F0(m3u2, '_', m3u2);
        String candidate;
        if (iso2.equals("und")) {
            candidate = null;
        } else {
            Pattern compile = Pattern.compile("[a-z]{2,3}");
            k1.f_2.d(compile, "compile(...)");
            if (compile.matcher(iso2).matches()) {
                candidate = iso2;
            } else {
                candidate = null;
            }
        }
        if (candidate == null) {
            return null;
        }
        String found = (String) ((Map) isoCache.a()).get(candidate);
        return found == null ? candidate : found;
    }

    static {
        // Two-letter codes paired with their bibliographic three-letter forms; the array size must
        // grow when pairs are added.
        X0.a_2[] pairs = new X0.a_2[19];
        X0.a_2 local = new X0.a_2("fr", "fre");
        pairs[0] = local;
        X0.a_2 local2 = new X0.a_2("de", "ger");
        pairs[1] = local2;
        X0.a_2 local3 = new X0.a_2("nl", "dut");
        pairs[2] = local3;
        X0.a_2 local4 = new X0.a_2("zh", "chi");
        pairs[3] = local4;
        X0.a_2 local5 = new X0.a_2("fa", "per");
        pairs[4] = local5;
        X0.a_2 local6 = new X0.a_2("ro", "rum");
        pairs[5] = local6;
        X0.a_2 local7 = new X0.a_2("cs", "cze");
        pairs[6] = local7;
        X0.a_2 local8 = new X0.a_2("sk", "slo");
        pairs[7] = local8;
        X0.a_2 local9 = new X0.a_2("el", "gre");
        pairs[8] = local9;
        X0.a_2 local10 = new X0.a_2("sq", "alb");
        pairs[9] = local10;
        X0.a_2 local11 = new X0.a_2("hy", "arm");
        pairs[10] = local11;
        X0.a_2 local12 = new X0.a_2("ka", "geo");
        pairs[11] = local12;
        X0.a_2 local13 = new X0.a_2("is", "ice");
        pairs[12] = local13;
        X0.a_2 local14 = new X0.a_2("mk", "mac");
        pairs[13] = local14;
        X0.a_2 local15 = new X0.a_2("ms", "may");
        pairs[14] = local15;
        X0.a_2 local16 = new X0.a_2("my", "bur");
        pairs[15] = local16;
        X0.a_2 local17 = new X0.a_2("eu", "baq");
        pairs[16] = local17;
        X0.a_2 local18 = new X0.a_2("cy", "wel");
        pairs[17] = local18;
        X0.a_2 local19 = new X0.a_2("bo", "tib");
        pairs[18] = local19;
        isoMap = Y0.A_2.g0(pairs);
        isoCache = new X0.d_2(new ValueSupplier(3));
    }

}
