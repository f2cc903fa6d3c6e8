package net;

import java.util.Map;

import org.json.JSONObject;

import app.lordalix.ui.HttpResponse;
import app.lordalix.ui.PlaylistUtil;
import app.util.TaskDispatcher;

/**
 * Static HTTP entry points used by the subtitle client and the portal registration. Both hand
 * over to the app's existing HTTP code, so its HTTPS and redirect rules apply unchanged.
 */
public final class HttpClient {
    private HttpClient() {
    }

    /**
     * Text request. Any HTTP status comes back in the response (callers check status); only
     * transport failures and rejected URLs throw.
     */
    public static HttpResponse request(String method, String url, Map<String, String> headers, String body) {
        return TaskDispatcher.fetchUrl(method, url, (Map) headers, body);
    }

    /**
     * POSTs body as JSON and parses the reply as a JSON object; bearerToken, when not null, is
     * sent as the Authorization bearer. Throws on a failed request or a non-JSON reply.
     */
    public static JSONObject postJson(String url, JSONObject body, String bearerToken) {
        return PlaylistUtil.requestJson(url, "POST", body, bearerToken);
    }

    /**
     * Form with the Kotlin default-arguments mask of the original call sites; the mask has no
     * further effect.
     */
    public static JSONObject postJson(String url, JSONObject body, String bearerToken, int defaultsMask) {
        return postJson(url, body, bearerToken);
    }
}
