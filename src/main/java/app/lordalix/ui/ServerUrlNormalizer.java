package app.lordalix.ui;

import java.io.IOException;
import java.net.URI;
import java.util.List;
import java.util.Locale;

public final class ServerUrlNormalizer {
    public static final ServerUrlNormalizer INSTANCE = new ServerUrlNormalizer();

    public static String normalizeServerUrl(String input) {
        k1.f_2.e(input, "input");
        if (q1.k_2.t0(input)) {
            throw new IllegalArgumentException("Invalid server URL");
        }
        String withScheme = PlaylistUtilsKt.normalizeUrlScheme(input);
        String candidate = q1.k_2.L0(withScheme, '/');
        for (String suffix : (List<String>) Y0.j_2.Y(new String[]{"/player_api.php", ""})) {
            if (q1.s_2.g0(candidate, suffix, true)) {
                candidate = q1.k_2.L0(q1.k_2.n0(suffix.length(), candidate), '/');
            }
        }
        URI uri;
        try {
            uri = new URI(candidate);
        } catch (Exception e) {
            throw new IllegalArgumentException("Invalid server URL");
        }
        String scheme = uri.getScheme();
        String schemeName = scheme != null ? B.O_2.e(Locale.ROOT, "ROOT", scheme, Locale.ROOT, "toLowerCase(...)") : null;
        if (Y0.l_2.r0(Y0.D_2.d0(new String[]{"http", "https"}), schemeName)) {
            String host = uri.getHost();
            if (host != null && !q1.k_2.t0(host) && uri.getRawUserInfo() == null && uri.getRawQuery() == null && uri.getRawFragment() == null) {
                boolean portValid = true;
                if (uri.getPort() != -1 && (1 > uri.getPort() || uri.getPort() >= 65536)) {
                    portValid = false;
                }
                if (portValid) {
                    String substring = candidate.substring(q1.k_2.s0(candidate, ':', 6));
                    k1.f_2.d(substring, "substring(...)");
                    return schemeName + q1.k_2.L0(substring, '/');
                }
            }
        }
        throw new IllegalArgumentException("Invalid server URL");
    }

    public static String resolveServerUrl(String input) throws IOException {
        ServerUrlNormalizer normalizer = INSTANCE;
        ServerProbeAdapter probe = new ServerProbeAdapter(1, normalizer, ServerUrlNormalizer.class, "probe", "probe(Ljava/lang/String;)V", 11);
        k1.f_2.e(input, "input");
        String serverUrl = normalizeServerUrl(input);
        if (!q1.s_2.l0(serverUrl, "https://", false)) {
            return serverUrl;
        }
        try {
            if (false) {
                throw ((IOException) null);
            }
            probe.a(serverUrl);
            return serverUrl;
        } catch (IOException httpsError) {
            // Fall back to plain http when the https probe fails, unless https was given explicitly
            if (q1.s_2.l0(input.trim(), "https://", true)) {
                throw httpsError;
            }
            String candidate = "http://".concat(q1.k_2.w0(serverUrl, "https://"));
            try {
                if (false) {
                    throw ((IOException) null);
                }
                probe.a(candidate);
                return candidate;
            } catch (IOException e) {
                throw httpsError;
            }
        }
    }
}
