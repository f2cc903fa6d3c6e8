package app.lordalix.ui;

import kotlin.Pair;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Runs when the catalogue page a grid cell waits for is cached or has loaded (or failed). The
 * cell is bound again only if it still shows the same request: its artwork token is unchanged
 * and the host is not released. The rebind does not request the page again.
 */
public final class PageLoadTask implements Function0<Unit> {
    public final PrefetchTask holder;
    public final long token;
    public final AppHost host;
    public final Pair pageKey;
    public final int position;
    public final String group;

    public PageLoadTask(PrefetchTask holder, long token, AppHost host, Pair pageKey, int position, String group) {
        this.holder = holder;
        this.token = token;
        this.host = host;
        this.pageKey = pageKey;
        this.position = position;
        this.group = group;
    }

    @Override
    public Unit invoke() {
        if (this.holder.startedAt == this.token && !this.host.released) {
            this.host.bindItem(this.holder, this.group, this.position, false);
        }
        return Unit.INSTANCE;
    }
}
