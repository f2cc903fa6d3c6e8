package app.lordalix.ui;

import java.net.URI;
import java.util.Iterator;
import java.util.Locale;

public abstract class YoutubeLinkParser {
    public static final k1.l_2 VIDEO_ID_PATTERN = new k1.l_2("");

    public static MediaHelpers parseVideoSource(String input) {
        k1.f_2.e(input, "raw");
        String raw = q1.k_2.J0(input).toString();
        String candidate = raw;
        if (!VIDEO_ID_PATTERN.b(raw)) {
            candidate = null;
            URI uri;
            try {
                uri = new URI(raw);
            } catch (Throwable e) {
                uri = null;
            }
            if (uri != null) {
                String host = uri.getHost();
                if (host != null) {
                    String lowerCase = host.toLowerCase(Locale.ROOT);
                    k1.f_2.d(lowerCase, "toLowerCase(...)");
                    String removePrefix = q1.k_2.w0(q1.k_2.w0(lowerCase, ""), "");
                    String path = uri.getPath();
                    if (path == null) {
                        path = "";
                    }
                    switch (removePrefix) {
                        case "youtu.be": {
                            String slug = q1.k_2.K0(path, '/');
                            candidate = q1.k_2.F0(slug, '/', slug);
                            break;
                        }
                        case "youtube.com":
                        case "music.youtube.com":
                        case "youtube-nocookie.com":
                            if (path.equals("/watch")) {
                                String query = uri.getRawQuery();
                                String queryText = query != null ? query : "";
                                Iterator it = q1.k_2.A0(queryText, new char[]{}, 6).iterator();
                                Object param;
                                while (true) {
                                    if (!it.hasNext()) {
                                        param = null;
                                        break;
                                    }
                                    param = it.next();
                                    if (q1.s_2.l0((String) param, "", false)) {
                                        break;
                                    }
                                }
                                String targetParamPrefix = (String) param;
                                if (targetParamPrefix != null) {
                                    String substring = targetParamPrefix.substring(2);
                                    k1.f_2.d(substring, "substring(...)");
                                    candidate = substring;
                                }
                            } else if (q1.s_2.l0(path, "/embed/", false) || q1.s_2.l0(path, "/shorts/", false) || q1.s_2.l0(path, "/live/", false) || q1.s_2.l0(path, "", false)) {
                                candidate = (String) Y0.l_2.x0(2, q1.k_2.A0(path, new char[]{}, 6));
                            }
                            break;
                        default:
                            break;
                    }
                    if (candidate != null && !VIDEO_ID_PATTERN.b(candidate)) {
                        candidate = null;
                    }
                }
            }
        }
        String id = candidate;
        if (id != null) {
            return new YouTubeSource(id);
        }
        String url = q1.k_2.J0(input).toString();
        if (MediaHelpers.isHttpUrl(url)) {
            return new MediaSource(url);
        }
        return SearchPlaceholder.INSTANCE;
    }
}
