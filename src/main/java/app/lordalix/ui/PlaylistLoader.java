/*
 * Runs on a background thread to turn a playlist source into its final form and to confirm that it
 * lists live streams. For an m3u source, a link that parses as an Xtream login is rewritten into
 * an Xtream source with a normalized server URL. A non-m3u source takes the given url. Xtream
 * sources then get their server URL resolved. The result, or any exception, is posted to the UI
 * thread as a SubtitleTask.
 */
package app.lordalix.ui;

import app.lordalix.MainActivity;
import app.subtitles.SubtitleTask;

import java.util.Collection;
import java.util.Set;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

/**
 * Resolves a playlist source, checks that it yields live streams and reports success or the
 * error on the UI thread.
 */
public final class PlaylistLoader implements Runnable {
   public final CacheKey source;
   public final String url;
   public final MainActivity activity;
   public final CacheKey resolvedSource;
   public final Function1 callback;
   public final PlaylistManager errorSink;

   public PlaylistLoader(CacheKey source, String url, MainActivity activity, CacheKey resolvedSource, Function1 callback, PlaylistManager errorSink) {
      this.source = source;
      this.url = url;
      this.activity = activity;
      this.resolvedSource = resolvedSource;
      this.callback = callback;
      this.errorSink = errorSink;
   }

   @Override
   public final void run() {
      CacheKey source = this.source;
      String url = this.url;
      MainActivity activity = this.activity;
      CacheKey resolvedSource = this.resolvedSource;
      Function1 callback = this.callback;
      Exception error;
      failed: {
         CacheKey resolved;
         try {
            if (Intrinsics.areEqual(source.type, "m3u")) {
               CacheKey xtream = PlaylistUtilsKt.parseXtreamLink(source.url, source.name);
               if (xtream != null) {
                  // Only this branch changes an m3u source; an m3u link that does not parse stays
                  // as it is.
                  source = CacheKey.copy$default(xtream, null, ServerUrlNormalizer.normalizeServerUrl(xtream.url), null, null, null, 59);
               }
            } else {
               source = CacheKey.copy$default(source, null, url, null, null, null, 59);
            }

            resolved = Intrinsics.areEqual(source.type, "xtream")
               ? CacheKey.copy$default(source, null, ServerUrlNormalizer.resolveServerUrl(source.url), null, null, null, 59)
               : source;
            Set types = MainActivity.contentTypes;
            // Listing the live streams checks the source before success is reported. Only an m3u
            // that yields no streams is treated as an error here.
            Collection items = activity.buildLiveStream(resolved, "live", false).listStreams("live");
            if (Intrinsics.areEqual(resolved.type, "m3u") && items.isEmpty()) {
               throw new IllegalArgumentException("No supported streams found in this playlist");
            }
         } catch (Exception e) {
            error = e;
            // Jumps past the success path to the shared error report.
            break failed;
         }

         try {
            // On success, the task gets the caller's resolvedSource together with the newly
            // resolved source. If posting throws, the error path runs instead.
            activity.runOnUiThread(new SubtitleTask(activity, resolvedSource, resolved, callback, 5));
            return;
         } catch (Exception e) {
            error = e;
         }
      }

      activity.runOnUiThread(new SubtitleTask(activity, callback, this.errorSink, error, 6));
   }
}
