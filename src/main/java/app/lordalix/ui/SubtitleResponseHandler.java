/*
 * Kotlin callback bound to an XtreamClient, a source name and a JSONArray; its mode decides which
 * client call receives the argument and what is returned.
 */
package app.lordalix.ui;

import java.io.Reader;

import org.json.JSONArray;

public final class SubtitleResponseHandler implements kotlin.jvm.functions.Function1 {
    public final int mode;
    public final XtreamClient parser;
    public final String sourceName;
    public final JSONArray lines;

    public SubtitleResponseHandler(XtreamClient parser, String sourceName, JSONArray lines, int mode) {
        this.mode = mode;
        this.parser = parser;
        this.sourceName = sourceName;
        this.lines = lines;
    }

    @Override
    public final Object invoke(Object obj) {
        String sourceName2;
        JSONArray lines2;
        switch (mode) {
        // Mode 0 expects a Reader and returns whatever parseCatalog produces for the stored name
        // and array, with null as the last argument.
        case 0:
            Reader reader = (Reader) obj;
            kotlin.jvm.internal.Intrinsics.checkNotNullParameter(reader, "reader");
            sourceName2 = sourceName;
            lines2 = lines;
            return parser.parseCatalog(sourceName2, lines2, reader, null);
        // Any other mode expects a consumer function, hands it to loadStreams with a null third
        // argument, and returns Unit.
        default:
            kotlin.jvm.functions.Function1 accept = (kotlin.jvm.functions.Function1) obj;
            kotlin.jvm.internal.Intrinsics.checkNotNullParameter(accept, "accept");
            parser.loadStreams(sourceName, lines, null, accept);
            return kotlin.Unit.INSTANCE;
        }
    }
}
