package app.lordalix.ui;

import java.io.BufferedReader;
import java.util.List;

import org.json.JSONArray;

import kotlin.jvm.functions.Function1;

/**
 * Reader callback of XtreamClient.fetchStreams: parses the streamed JSON array of one content
 * kind into ChannelEntry items, using categories for group names and order.
 * (Same work as SubtitleResponseHandler mode 0.)
 */
public final class CatalogCollector implements Function1<BufferedReader, List> {
    public final int kind;
    public final XtreamClient client;
    public final String contentKind;
    public final JSONArray categories;

    public CatalogCollector(XtreamClient client, String contentKind, JSONArray categories, int kind) {
        this.kind = kind;
        this.client = client;
        this.contentKind = contentKind;
        this.categories = categories;
    }

    @Override
    public List invoke(BufferedReader reader) {
        return this.client.parseCatalog(this.contentKind, this.categories, reader, null);
    }
}
