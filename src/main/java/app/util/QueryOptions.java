package app.util;

import app.lordalix.ui.BinaryFunctionAdapter;
import app.lordalix.ui.XtreamClient;

import kotlin.jvm.functions.Function2;

/**
 * Play-URL builder for catalogue rows of one Xtream source and content kind: invoke(id, ext)
 * gives the stream URL of a stored item. Live rows use the client's live output format ("ts" or
 * "m3u8") instead of the stored extension; movie rows without an extension play as mp4.
 * Returned by MainActivity.queryOptionsFor/buildPlaybackRequest and passed to the catalogue
 * queries as their reporter.
 */
public final class QueryOptions implements Function2<String, String, String> {
    public final XtreamClient client;
    public final String type;
    /** XtreamClient::movieUrl of this client. */
    public final BinaryFunctionAdapter movieUrl;

    public QueryOptions(XtreamClient client, String type) {
        this.client = client;
        this.type = type;
        this.movieUrl = new BinaryFunctionAdapter(2, client, XtreamClient.class, "movieUrl", "movieUrl(Ljava/lang/String;Ljava/lang/String;)Ljava/lang/String;");
    }

    /** The stream URL of an item of this kind (= invoke); StreamUrlResolver calls it. */
    public String build(String id, String ext) {
        return invoke(id, ext);
    }

    @Override
    public String invoke(String id, String ext) {
        switch (this.type) {
            case "live":
                return this.client.liveUrl(id, this.client.liveFormat);
            case "movie":
                return this.movieUrl.invoke(id, ext);
            default:
                return this.client.buildStreamUrl(this.type, id, ext);
        }
    }
}
