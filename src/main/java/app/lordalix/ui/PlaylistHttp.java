/*
 * Makes an HTTP request with redirects handled by hand and passes the UTF-8 response body to a
 * caller-supplied reader, returning whatever that reader returns. request runs one loop pass per
 * hop. Each pass checks the scheme, builds a connection through cf, sends headers and an optional
 * JSON body, then either reads a 2xx response or moves to the redirect target. get is the plain
 * GET entry point with http allowed.
 */
package app.lordalix.ui;

import kotlin.collections.SetsKt;
import kotlin.io.CloseableKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Charsets;
import kotlin.text.StringsKt;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Set;

public final class PlaylistHttp {
    /**
     * Status codes treated as redirects, and only when the request is a plain GET.
     */
    public static final Set<Integer> REDIRECT_CODES = SetsKt.setOf(new Integer[]{301, 302, 303, 307, 308});

    public static Object request(String url, String method, String body, String token, boolean allowHttp, Function1 cf, Function1 reader) {
        Intrinsics.checkNotNullParameter(url, "url");
        Intrinsics.checkNotNullParameter(method, "method");
        try {
            URL url2 = new URL(url);
            int redirectCount = 0;
            while (true) {
                // The scheme is checked again on every hop: https always passes, http passes only
                // when allowHttp is set, and anything else throws.
                if (Intrinsics.areEqual(url2.getProtocol(), "https") || (allowHttp && Intrinsics.areEqual(url2.getProtocol(), "http"))) {
                    if (url2.getUserInfo() != null)
                        throw new IllegalArgumentException("URL user information is not supported");

                    // cf maps each URL to its connection and is called again for every redirect
                    // target.
                    HttpURLConnection connection = (HttpURLConnection) cf.invoke(url2);
                    try {
                        connection.setConnectTimeout(15000);
                        connection.setReadTimeout(20000);
                        connection.setRequestMethod(method);
                        // Redirects are followed by this loop, so each target goes through the
                        // scheme, downgrade and count checks.
                        connection.setInstanceFollowRedirects(false);
                        connection.setRequestProperty("User-Agent", "VLC/3.0.21 LibVLC/3.0.21");
                        connection.setRequestProperty("Accept", "application/json, application/x-mpegURL, */*");
                        if (token != null)
                            connection.setRequestProperty("Authorization", "Bearer " + token);

                        // doOutput must be set before getOutputStream so the request can carry a
                        // body.
                        if (body != null) {
                            connection.setDoOutput(true);
                            connection.setRequestProperty("Content-Type", "application/json");
                            OutputStream output = connection.getOutputStream();
                            try {
                                byte[] bodyBytes = body.getBytes(Charsets.UTF_8);
                                Intrinsics.checkNotNullExpressionValue(bodyBytes, "getBytes(...)");
                                output.write(bodyBytes);
                            } catch (Throwable th) {
                                try {
                                    throw th;
                                } finally {
                                    CloseableKt.closeFinally(output, th);
                                }
                            }
                            output.close();
                        }
                        int responseCode = connection.getResponseCode();

                        // Redirects are only followed for plain GET requests without body or credentials.
                        if (!REDIRECT_CODES.contains(responseCode) || !method.equals("GET") || body != null || token != null) {
                            // Any status outside 200 to 299 fails here, including redirect codes
                            // on non-GET requests or on requests that carry a body or token.
                            if (200 > responseCode || responseCode >= 300)
                                throw new HttpFailureException(responseCode);

                            InputStream input = connection.getInputStream();
                            Intrinsics.checkNotNullExpressionValue(input, "getInputStream(...)");
                            BufferedReader buffered = new BufferedReader(new InputStreamReader(input, Charsets.UTF_8), 8192);
                            Object result;
                            try {
                                // The reader's result is returned after the stream is closed; if
                                // the reader throws, the stream is closed and the error
                                // propagates.
                                result = reader.invoke(buffered);
                            } catch (Throwable th2) {
                                try {
                                    throw th2;
                                } finally {
                                    CloseableKt.closeFinally(buffered, th2);
                                }
                            }
                            buffered.close();
                            return result;
                        }
                        // redirectCount starts at 0, so five redirects are followed and a sixth
                        // redirect response throws.
                        if (redirectCount >= 5)
                            throw new IllegalStateException("Too many playlist redirects");

                        String location = connection.getHeaderField("Location");
                        if (location != null) {
                            location = StringsKt.trim((CharSequence) location).toString();
                        }
                        if (location == null || location.length() == 0)
                            throw new IllegalStateException("Playlist redirect has no destination");

                        // Location is resolved against the current URL, so a relative path keeps
                        // the current host.
                        URL nextUrl = new URL(url2, location);
                        // A move from https to any other scheme is rejected even when allowHttp is
                        // true; a move from http to https is allowed.
                        if (Intrinsics.areEqual(url2.getProtocol(), "https") && !Intrinsics.areEqual(nextUrl.getProtocol(), "https"))
                            throw new IllegalArgumentException("HTTPS redirect downgrade is not allowed");

                        url2 = nextUrl;
                        redirectCount++;
                    } finally {
                        // Runs on every hop, both after the body is read and before a redirect is
                        // followed.
                        connection.disconnect();
                    }
                } else {
                    throw new IllegalArgumentException("HTTPS is required");
                }
            }
        } catch (IOException e) {
            // IOExceptions leave unchecked, so request needs no throws clause.
            throw sneakyThrow(e);
        }
    }

    public static Object get(String url, Function1 reader) {
        // Uses TransformFunction(10) as the connection factory and allows http URLs.
        return PlaylistHttp.request(url, "GET", null, null, true, new TransformFunction(10), reader);
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
