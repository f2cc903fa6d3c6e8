/*
 * Deferred task with two modes chosen by the constructor. The first loads a playlist's live
 * streams, caches them and posts either a result step or a cleanup step to the UI thread. The
 * second passes a stored exception to the activity's error handler. size acts as a load generation
 * number and is compared with the activity's loadGeneration, so a superseded load does not report
 * errors.
 */
package app.lordalix.ui;

import app.lordalix.MainActivity;

import java.util.List;
import java.util.Set;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
public final class PlaylistLoadTask implements Function0 {
    public final int mode;
    public final CacheKey playlist;
    public final MainActivity activity;
    public final Object result;
    public final int size;

    /**
     * Mode 0; groupListSource may be null.
     */
    public PlaylistLoadTask(CacheKey cacheKey, MainActivity mainActivity, GroupListSource groupListSource, int size) {
        this.mode = 0;
        this.playlist = cacheKey;
        this.activity = mainActivity;
        this.result = groupListSource;
        this.size = size;
    }

    /**
     * Mode 1; result holds the exception to report.
     */
    public PlaylistLoadTask(MainActivity mainActivity, CacheKey cacheKey, Exception exc, int size) {
        this.mode = 1;
        this.activity = mainActivity;
        this.playlist = cacheKey;
        this.result = exc;
        this.size = size;
    }

    @Override
    public final Object invoke() {
        Unit unit = Unit.INSTANCE;
        Object result = this.result;
        switch (this.mode) {
            case 0: {
                CacheKey playlist = this.playlist;
                MainActivity mainActivity = this.activity;
                GroupListSource groupListSource = (GroupListSource) result;
                int size = this.size;
                Set set = MainActivity.contentTypes;
                try {
                    CacheKey resolved;
                    // Xtream sources without a resolved address get one derived from their URL.
                    if (Intrinsics.areEqual(playlist.type, "xtream") && playlist.id.length() == 0) {
                        resolved = CacheKey.copy(playlist, null, ServerUrlNormalizer.resolveServerUrl(playlist.url), null, null, null, 59);
                    } else {
                        resolved = playlist;
                    }
                    List list = mainActivity.buildLiveStream(resolved, "live", false).listStreams("live");
                    // An M3U playlist with no live streams is treated as a failure and goes
                    // through the catch below; other source types accept an empty list.
                    if (Intrinsics.areEqual(resolved.type, "m3u") && list.isEmpty()) {
                        throw new IllegalArgumentException("No supported streams found in this playlist");
                    }
                    // Streams are saved under the resolved key, not the original one, before the
                    // success step is posted.
                    CatalogRepository.saveItems(mainActivity.getChannelCache(), resolved, list, null, 12);
                    mainActivity.runOnUiThread(new MainActivityTask(mainActivity, size, resolved, groupListSource, list, 2));
                } catch (Exception e) {
                    if (groupListSource != null) {
                        // The accompanying group source is cancelled on any failure, whether or
                        // not the error is reported.
                        groupListSource.cancel();
                    }
                    // The error is reported only while this load's generation is still current and
                    // the activity is alive, so a stale load stays silent. The cleanup step below
                    // is posted in either case.
                    if (size == mainActivity.loadGeneration && !mainActivity.destroyed) {
                        mainActivity.reportLoadError(playlist, e, size);
                    }
                    mainActivity.runOnUiThread(new ActivityActionTask(mainActivity, size, 2));
                }
                return unit;
            }
            default: {
                Set set = MainActivity.contentTypes;
                this.activity.handleLoadError(this.playlist, (Exception) result, this.size);
                return unit;
            }
        }
    }
}
