/*
 * Loads a page of languages for a category in the background, checked against the host's load
 * generation so that a stale or released request does nothing. The language list and the index are
 * fetched together and wrapped as a Pair or as a Result.Failure. The result goes to
 * AppHost.onPageLoaded on the main handler along with the original stamp.
 */
package app.lordalix.ui;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import kotlin.Pair;
import kotlin.Result;

public final class LoadPageTask implements Runnable {
    public final long stamp;
    public final AppHost player;
    public final SubtitleDao loader;
    public final String categoryId;
    public final int pageIndex;
    public final Pair callback;
    public final ArrayList pending;

    public LoadPageTask(long stamp, AppHost player, SubtitleDao loader, String categoryId, int pageIndex, Pair callback, ArrayList pending) {
        this.stamp = stamp;
        this.player = player;
        this.loader = loader;
        this.categoryId = categoryId;
        this.pageIndex = pageIndex;
        this.callback = callback;
        this.pending = pending;
    }

    @Override
    public final void run() {
        long localStamp = stamp;
        AppHost player = this.player;
        SubtitleDao loader = this.loader;
        String categoryId = this.categoryId;
        int pageIndex = this.pageIndex;
        Pair callback = this.callback;
        ArrayList pending = this.pending;
        // A stamp that no longer equals loadGeneration means a newer load has started since this
        // task was created.
        if (localStamp != player.loadGeneration || player.released) return;
        Serializable result;
        try {
            List lang = loader.getLanguages(pageIndex, 100, categoryId);
            Integer index = loader.findIndex(categoryId);
            result = new Pair(lang, index);
        } catch (Throwable t) {
            result = new Result.Failure(t);
        }
        final Serializable finalResult = result;
        // finalResult is either the Pair of languages and index or the captured failure, and
        // onPageLoaded receives whichever one it is.
        Runnable r = () -> AppHost.onPageLoaded(localStamp, player, loader, callback, pending, finalResult, categoryId, pageIndex);

        player.mainHandler.post(r);
    }
}
