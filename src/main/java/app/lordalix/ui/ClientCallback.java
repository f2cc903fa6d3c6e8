package app.lordalix.ui;

import org.json.JSONArray;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function3;

/**
 * Streams one category of an Xtream catalogue (kind 7): invoke(categories, categoryId, accept)
 * loads the client's streams of its kind for that category (all categories when categoryId is
 * null) and hands each parsed item to accept.
 */
public final class ClientCallback implements Function3<JSONArray, String, Function1, Unit> {
    public final int kind;
    public final XtreamClient client;
    public final String catalogKind;

    public ClientCallback(XtreamClient client, String catalogKind, int kind) {
        this.kind = kind;
        this.client = client;
        this.catalogKind = catalogKind;
    }

    @Override
    public Unit invoke(JSONArray categories, String categoryId, Function1 accept) {
        this.client.loadStreams(this.catalogKind, categories, categoryId, accept);
        return Unit.INSTANCE;
    }
}
