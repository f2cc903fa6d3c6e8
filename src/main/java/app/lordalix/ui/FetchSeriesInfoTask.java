/*
 * Fetches a series' episode list from get_series_info for the item's id and catches every
 * throwable into a Result.Failure instead of letting it escape. The parsed episodes or the failure
 * are then posted to the activity's UI thread with the request code, callback and series, so a
 * result is posted even on failure.
 */
package app.lordalix.ui;

import app.lordalix.MainActivity;

import java.io.Serializable;

public final class FetchSeriesInfoTask implements kotlin.jvm.functions.Function0 {
   public final MainActivity activity;
   public final CacheKey credentials;
   public final ChannelEntry item;
   public final int requestCode;
   public final SeriesReturn callback;

   public FetchSeriesInfoTask(MainActivity mainActivity, CacheKey cacheKey, ChannelEntry channelEntry, int i, SeriesReturn seriesReturn) {
      this.activity = mainActivity;
      this.credentials = cacheKey;
      this.item = channelEntry;
      this.requestCode = i;
      this.callback = seriesReturn;
   }

   @Override
   public final Object invoke() {
      final CacheKey source = this.credentials;
      final ChannelEntry series = this.item;
      Object result;
      try {
         XtreamClient client = new XtreamClient(source, null, null, 14);
         String id = series.id;
         kotlin.jvm.internal.Intrinsics.checkNotNullParameter(id, "id");
         // The id is URL-encoded and appended as series_id to the API URL, then requested with GET
         // and null for the remaining arguments.
         result = client.parseEpisodes(PlaylistUtil.requestJson(client.buildApiUrl("get_series_info") + "&series_id=" + XtreamClient.urlEncode(id), "GET", null, null));
      } catch (Throwable e) {
         result = new kotlin.Result.Failure(e);
      }

      SeriesReturn seriesCallback = this.callback;
      Serializable serializable = (Serializable)result;
      int code = this.requestCode;
      MainActivity owner = this.activity;
      owner.runOnUiThread(new MainActivityTask(code, owner, serializable, seriesCallback, series, 9));
      return kotlin.Unit.INSTANCE;
   }
}
