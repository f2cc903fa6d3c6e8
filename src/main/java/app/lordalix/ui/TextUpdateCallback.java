/*
 * Stores new search text for an AppHost in one of two query fields, chosen by kind. Kind 0 sets
 * categoryQuery and refilters the groups. Any other kind sets titleQuery, refreshes the visible
 * entries, and then passes the text to onTitleQueryChanged when one is set.
 */
package app.lordalix.ui;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public final class TextUpdateCallback implements Function1 {
    public final int kind;
    public final AppHost owner;

    public TextUpdateCallback(AppHost appHost, int kind) {
        this.kind = kind;
        this.owner = appHost;
    }

    @Override
    public final Object invoke(Object value) {
        int kind = this.kind;
        AppHost host = this.owner;
        String text = (String) value;
        switch (kind) {
            case 0:
                // A null value fails checkNotNullParameter before any field changes.
                Intrinsics.checkNotNullParameter(text, "it");
                host.categoryQuery = text;
                host.filterGroups();
                return Unit.INSTANCE;
            default:
                Intrinsics.checkNotNullParameter(text, "it");
                host.titleQuery = text;
                host.refreshVisibleEntries();
                Function1 listener = host.onTitleQueryChanged;
                if (listener != null) {
                    listener.invoke(text);
                }
                return Unit.INSTANCE;
        }
    }
}
