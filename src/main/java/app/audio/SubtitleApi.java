package app.audio;

import java.util.LinkedHashMap;
import java.util.Map;

import app.lordalix.ui.HttpResponse;
import app.util.TaskDispatcher;

/**
 * HTTP client of the AI subtitle translation: posts a Messages API request body (built by
 * SubtitleTranslator.buildRequestBody) with the user's API key and returns the reply's status and
 * body. Callers parse the reply and decide about retries; I/O errors are thrown to them.
 */
public final class SubtitleApi {
    public static final String ENDPOINT = "https://api.anthropic.com/v1/messages";
    public static final String API_VERSION = "2023-06-01";

    /** The shared HTTP helper the request goes through (SubtitleUtils.rateLimiter). */
    public final TaskDispatcher dispatcher;
    public final String apiKey;
    public final int kind;

    public SubtitleApi(TaskDispatcher dispatcher, String apiKey, int kind) {
        this.dispatcher = dispatcher;
        this.apiKey = apiKey;
        this.kind = kind;
    }

    public final HttpResponse execute(String jsonBody) {
        Map<String, String> headers = new LinkedHashMap<>();
        headers.put("x-api-key", this.apiKey);
        headers.put("anthropic-version", API_VERSION);
        headers.put("content-type", "application/json");
        headers.put("Accept", "application/json");
        return TaskDispatcher.fetchUrl("POST", ENDPOINT, headers, jsonBody);
    }
}
