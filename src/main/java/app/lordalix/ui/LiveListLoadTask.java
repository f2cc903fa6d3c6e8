/*
 * Background job that prepares live playback. It optionally finds one channel entry by key and
 * loads the live list of a category, then posts both to the UI thread through a PlaybackRunnable
 * carrying the request token. Every lookup failure is absorbed: a failed match becomes a null
 * entry and a failed page query becomes an empty list.
 */
package app.lordalix.ui;

import app.lordalix.MainActivity;
import kotlin.jvm.functions.Function2;

import java.util.List;

import kotlin.Result;
import kotlin.Unit;
import kotlin.collections.EmptyList;
import kotlin.jvm.functions.Function0;

public final class LiveListLoadTask implements Function0 {
    public final String channelKey;
    public final MainActivity activity;
    public final CacheKey source;
    public final String matchHint;
    public final Function2 options;
    public final String categoryId;
    public final int requestToken;

    public LiveListLoadTask(String channelKey, MainActivity mainActivity, CacheKey cacheKey, String matchHint, Function2 queryOptions, String categoryId, int requestToken) {
        this.channelKey = channelKey;
        this.activity = mainActivity;
        this.source = cacheKey;
        this.matchHint = matchHint;
        this.options = queryOptions;
        this.categoryId = categoryId;
        this.requestToken = requestToken;
    }

    @Override
    public final Object invoke() {
        Object matchResult;
        ChannelEntry channelEntry = null;
        Object listResult;
        String key = this.channelKey;
        MainActivity mainActivity = this.activity;
        CacheKey cacheKey = this.source;
        Function2 queryOptions = this.options;
        // Without a channel key no lookup runs and channelEntry stays null.
        if (key != null) {
            try {
                CatalogRepository repository = mainActivity.cacheSettings();
                CatalogueAction matcher = new CatalogueAction(mainActivity, cacheKey, key);
                String hint = this.matchHint;
                matchResult = null;
                // The hint is tried first. Only a null result, or no hint at all, leads to the
                // second lookup without a hint.
                if (hint != null) {
                    matchResult = CatalogRepository.findLiveItem(repository, cacheKey, queryOptions, matcher, hint);
                }
                if (matchResult == null) {
                    matchResult = CatalogRepository.findLiveItem(repository, cacheKey, queryOptions, matcher, null);
                }
            } catch (Throwable th) {
                matchResult = new Result.Failure(th);
            }
            // A thrown error during either lookup ends as a null entry rather than propagating.
            if (matchResult instanceof Result.Failure) {
                matchResult = null;
            }
            channelEntry = (ChannelEntry) matchResult;
        }
        try {
            // Runs whether or not the channel lookup succeeded. It passes an empty string and the
            // fixed arguments 400 and 0 to queryPage for the "live" type.
            listResult = mainActivity.cacheSettings().queryPage(cacheKey, "live", this.categoryId, "", 400, 0, queryOptions);
        } catch (Throwable th2) {
            listResult = new Result.Failure(th2);
        }
        // A failed query yields the shared empty list, so PlaybackRunnable always receives a
        // non-null list.
        List list = (List) (listResult instanceof Result.Failure ? EmptyList.INSTANCE : listResult);
        mainActivity.runOnUiThread(new PlaybackRunnable(mainActivity, this.requestToken, cacheKey, channelEntry, list));
        return Unit.INSTANCE;
    }
}
