/*
 * Loads the live channel list of one playlist by id through the activity's clock and, if that
 * succeeds, hands the list, playlist, index and callback to the UI thread in a PlaybackRunnable.
 */
package app.lordalix.ui;

import app.lordalix.MainActivity;

import java.util.List;
import java.util.Set;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import kotlin.Result;
public final class LoadLiveChannelsAction implements Function0 {
    public final MainActivity activity;
    public final ChannelEntry callback;
    public final int index;
    public final CacheKey playlist;
    public final long playlistId;

    public LoadLiveChannelsAction(MainActivity activity, long playlistId, CacheKey playlist, int index, ChannelEntry callback) {
        this.activity = activity;
        this.playlistId = playlistId;
        this.playlist = playlist;
        this.index = index;
        this.callback = callback;
    }

    @Override
    public final Object invoke() {
        perform();
        return Unit.INSTANCE;
    }

    public final void perform() {
        MainActivity host = this.activity;
        long id = this.playlistId;
        Set<String> set = MainActivity.contentTypes;
        Object loaded;
        // Any Throwable from the load becomes a Result.Failure, which is mapped to null below, so
        // a failed load posts nothing and shows no error.
        try {
            loaded = host.clock.loadList("live", id);
        } catch (Throwable th) {
            loaded = new Result.Failure(th);
        }
        List list = (List) (loaded instanceof Result.Failure ? null : loaded);
        if (list != null) {
            // The list is loaded on the calling thread, while the follow-up work is posted with
            // runOnUiThread.
            host.runOnUiThread(new PlaybackRunnable(host, this.playlist, this.index, list, this.callback));
        }
    }
}
