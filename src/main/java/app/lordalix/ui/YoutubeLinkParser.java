/*
 * Classifies free text given as a video source. A YouTube video id, taken as given or from a
 * recognised YouTube link, becomes a YouTubeSource, any other http URL becomes a MediaSource, and
 * everything else becomes the search placeholder. An id is accepted only when it is exactly 11
 * characters of letters, digits, '_' or '-'.
 */
package app.lordalix.ui;

import java.net.URI;
import java.util.Iterator;
import java.util.Locale;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Regex;
import kotlin.text.StringsKt;

public abstract class YoutubeLinkParser {
    public static final Regex VIDEO_ID_PATTERN = new Regex("[A-Za-z0-9_-]{11}");

    public static Object parseVideoSource(String input) {
        Intrinsics.checkNotNullParameter(input, "raw");
        String raw = StringsKt.trim((CharSequence) input).toString();
        String candidate = raw;
        // A bare id is used as it is; any other input goes through URI parsing, and a URI that
        // cannot be parsed simply yields no id.
        if (!VIDEO_ID_PATTERN.matches(raw)) {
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
                    Intrinsics.checkNotNullExpressionValue(lowerCase, "toLowerCase(...)");
                    String removePrefix = StringsKt.removePrefix(StringsKt.removePrefix(lowerCase, "www."), "m.");
                    String path = uri.getPath();
                    if (path == null) {
                        path = "";
                    }
                    switch (removePrefix) {
                        case "youtu.be": {
                            // For youtu.be links the first path segment is the id, e.g. path
                            // /abc/xyz yields abc, which then still has to pass the id pattern.
                            String slug = StringsKt.trim(path, '/');
                            candidate = StringsKt.substringBefore(slug, '/', slug);
                            break;
                        }
                        case "youtube.com":
                        case "music.youtube.com":
                        case "youtube-nocookie.com":
                            if (path.equals("/watch")) {
                                String query = uri.getRawQuery();
                                String queryText = query != null ? query : "";
                                // Takes the raw value of the first query parameter starting with
                                // v=, without URL-decoding; if there is no such parameter, no id
                                // is found.
                                Iterator it = StringsKt.split(queryText, new char[]{'&'}, false, 0).iterator();
                                Object param;
                                while (true) {
                                    if (!it.hasNext()) {
                                        param = null;
                                        break;
                                    }
                                    param = it.next();
                                    if (StringsKt.startsWith((String) param, "v=", false)) {
                                        break;
                                    }
                                }
                                String targetParamPrefix = (String) param;
                                if (targetParamPrefix != null) {
                                    String substring = targetParamPrefix.substring(2);
                                    Intrinsics.checkNotNullExpressionValue(substring, "substring(...)");
                                    candidate = substring;
                                }
                            } else if (StringsKt.startsWith(path, "/embed/", false) || StringsKt.startsWith(path, "/shorts/", false) || StringsKt.startsWith(path, "/live/", false) || StringsKt.startsWith(path, "/v/", false)) {
                                // Splitting a path such as /embed/ID/... on '/' gives an empty
                                // first element, so index 2 is the id; a bare /embed/ gives an
                                // empty string that fails the pattern.
                                candidate = (String) CollectionsKt.getOrNull(StringsKt.split(path, new char[]{'/'}, false, 0), 2);
                            }
                            break;
                        default:
                            break;
                    }
                    // Any extracted candidate that is not a valid id is discarded, so malformed
                    // links fall through to the URL or search cases.
                    if (candidate != null && !VIDEO_ID_PATTERN.matches(candidate)) {
                        candidate = null;
                    }
                }
            }
        }
        String id = candidate;
        if (id != null) {
            return new YouTubeSource(id);
        }
        // If no id was found, the trimmed input becomes a generic MediaSource when
        // MediaHelpers.isHttpUrl accepts it.
        String url = StringsKt.trim((CharSequence) input).toString();
        if (MediaHelpers.isHttpUrl(url)) {
            return new MediaSource(url);
        }
        return SearchPlaceholder.INSTANCE;
    }
}
