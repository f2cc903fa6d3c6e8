/*
 * Picks a stream format from "ts" and "m3u8" and returns it with a reason code. An explicit
 * request is checked first, then a preferred value, and then whatever the source's capability
 * metadata declares. The outcome depends on whether the requested value is supported, whether the
 * metadata is valid or present, and whether it lists the value.
 */
package app.lordalix.ui;

import app.audio.ResultFormatter;

import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import kotlin.collections.SetsKt;
import kotlin.text.StringsKt;

public final class FormatResolver {
    public static final Set SUPPORTED_FORMATS = SetsKt.setOf(new String[]{"ts", "m3u8"});

    /**
     * Bits 2 and 4 of i throw away str and str2, so callers can pass placeholder values for either
     * one.
     */
    public static FormatSelection resolveFormat(Capabilities capabilities, String str, String str2, int i) {
        String lowerCase;
        if ((i & 2) != 0) {
            str = null;
        }
        if ((i & 4) != 0) {
            str2 = null;
        }
        // z records whether the choice came from an explicit request. This decides between the
        // EXPLICIT and PREFERRED reasons and whether unknown capabilities still allow a result.
        boolean z = str2 != null;
        // An explicitly requested format overrides the preferred one
        if (str2 != null) {
            str = str2;
        }
        if (str != null) {
            String obj = StringsKt.trim((CharSequence) str).toString();
            Locale locale = Locale.ROOT;
            // The value is normalised by trimming and lowercasing in the root locale, so " M3U8 "
            // matches "m3u8".
            lowerCase = ResultFormatter.e(locale, "ROOT", obj, locale, "toLowerCase(...)");
        } else {
            lowerCase = null;
        }
        // An unsupported request is rejected before the metadata is looked at, so bad input gets
        // UNSUPPORTED_REQUEST even when the metadata is also invalid.
        if (lowerCase != null && !SUPPORTED_FORMATS.contains(lowerCase)) {
            return new FormatSelection(null, CapabilityReason.UNSUPPORTED_REQUEST);
        }
        if (!capabilities.valid) {
            return new FormatSelection(null, CapabilityReason.INVALID_METADATA);
        }
        if (!capabilities.present) {
            // Without capability data, only an explicit request passes through, and it is marked
            // unverified. A preferred value alone gives UNKNOWN_CAPABILITIES.
            return (z && lowerCase != null) ? new FormatSelection(lowerCase, CapabilityReason.EXPLICIT_UNVERIFIED) : new FormatSelection(null, CapabilityReason.UNKNOWN_CAPABILITIES);
        }
        List list = capabilities.declared;
        if (lowerCase == null) {
            // With nothing requested, the first declared entry that is also supported wins, in
            // declared order. For example, ["mp4","m3u8","ts"] gives "m3u8".
            Iterator it = list.iterator();
            while (true) {
                if (!it.hasNext()) {
                    lowerCase = null;
                    break;
                }
                lowerCase = (String) it.next();
                if (SUPPORTED_FORMATS.contains(lowerCase)) {
                    break;
                }
            }
            return lowerCase == null ? new FormatSelection(null, CapabilityReason.NO_SUPPORTED_FORMAT) : new FormatSelection(lowerCase, CapabilityReason.AUTO_DECLARED);
        }
        return !list.contains(lowerCase) ? new FormatSelection(null, CapabilityReason.NOT_DECLARED) : new FormatSelection(lowerCase, z ? CapabilityReason.EXPLICIT_DECLARED : CapabilityReason.PREFERRED_DECLARED);
    }
}
