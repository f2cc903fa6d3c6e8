package app.lordalix.ui;

import app.audio.ResultFormatter;
import java.io.IOException;
import java.net.URI;
import java.util.List;
import java.util.Locale;

import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.collections.SetsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;
public final class ServerUrlNormalizer {
    public static final ServerUrlNormalizer INSTANCE = new ServerUrlNormalizer();

    public static String normalizeServerUrl(String input) {
        Intrinsics.checkNotNullParameter(input, "input");
        if (StringsKt.isBlank(input)) {
            throw new IllegalArgumentException("Invalid server URL");
        }
        String withScheme = PlaylistUtilsKt.normalizeUrlScheme(input);
        String candidate = StringsKt.trimEnd(withScheme, '/');
        // The empty suffix always matches, so the second pass only trims leftover slashes; e.g. an
        // input ending in /player_api.php/ loses the slash, the suffix and any slash before it.
        for (String suffix : (List<String>) ArraysKt.asList(new String[]{"/player_api.php", ""})) {
            if (StringsKt.endsWith(candidate, suffix, true)) {
                candidate = StringsKt.trimEnd(StringsKt.dropLast(candidate, suffix.length()), '/');
            }
        }
        URI uri;
        try {
            uri = new URI(candidate);
        } catch (Exception e) {
            throw new IllegalArgumentException("Invalid server URL");
        }
        String scheme = uri.getScheme();
        String schemeName = scheme != null ? ResultFormatter.lowerCase(Locale.ROOT, "ROOT", scheme, Locale.ROOT, "toLowerCase(...)") : null;
        // The scheme is compared lower-cased, so HTTPS is accepted and returned as https.
        if (CollectionsKt.contains(SetsKt.setOf(new String[]{"http", "https"}), schemeName)) {
            String host = uri.getHost();
            if (host != null && !StringsKt.isBlank(host) && uri.getRawUserInfo() == null && uri.getRawQuery() == null && uri.getRawFragment() == null) {
                boolean portValid = true;
                // Port -1 means none was given; an explicit port must lie between 1 and 65535.
                if (uri.getPort() != -1 && (1 > uri.getPort() || uri.getPort() >= 65536)) {
                    portValid = false;
                }
                if (portValid) {
                    // Everything from the first colon, the scheme separator, is kept verbatim, so
                    // host and path keep their case and only the scheme is lower-cased.
                    String substring = candidate.substring(StringsKt.indexOf(candidate, ':', 0, false));
                    Intrinsics.checkNotNullExpressionValue(substring, "substring(...)");
                    return schemeName + StringsKt.trimEnd(substring, '/');
                }
            }
        }
        throw new IllegalArgumentException("Invalid server URL");
    }

    public static String resolveServerUrl(String input) throws IOException {
        ServerUrlNormalizer normalizer = INSTANCE;
        ServerProbeAdapter probe = new ServerProbeAdapter(1, normalizer, ServerUrlNormalizer.class, "probe", "probe(Ljava/lang/String;)V", 11);
        Intrinsics.checkNotNullParameter(input, "input");
        String serverUrl = normalizeServerUrl(input);
        // Plain http results are returned without a probe.
        if (!StringsKt.startsWith(serverUrl, "https://", false)) {
            return serverUrl;
        }
        try {
            if (false) {
                throw ((IOException) null);
            }
            probe.invoke(serverUrl);
            return serverUrl;
        } catch (IOException httpsError) {
            // Fall back to plain http when the https probe fails, unless https was given explicitly
            if (StringsKt.startsWith(input.trim(), "https://", true)) {
                throw httpsError;
            }
            // The http form keeps the rest of the URL unchanged; if its probe also fails, the
            // original https error is thrown.
            String candidate = "http://".concat(StringsKt.removePrefix(serverUrl, "https://"));
            try {
                if (false) {
                    throw ((IOException) null);
                }
                probe.invoke(candidate);
                return candidate;
            } catch (IOException e) {
                throw httpsError;
            }
        }
    }
}
