/*
 * Takes a query and a completion callback and hands them, with the sources, the playlist and the
 * shared results list, to a CategoryLoadTask on the activity's background executor.
 */
package app.lordalix.ui;

import app.lordalix.MainActivity;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.List;

/** Runs a search query on the activity's background executor. */
public final class SearchQueryCallback implements Function2 {
  public final MainActivity activity;
  public final List sources;
  public final CacheKey playlist;
  public final ArrayList results;

  public SearchQueryCallback(MainActivity activity, List sources, CacheKey playlist, ArrayList results) {
    this.activity = activity;
    this.sources = sources;
    this.playlist = playlist;
    this.results = results;
  }

  @Override
  public final Object invoke(Object query, Object done) {
    String q = (String) query;
    Function1 completion = (Function1) done;

    Intrinsics.checkNotNullParameter(q, "query");
    Intrinsics.checkNotNullParameter(completion, "done");
    MainActivity activity = this.activity;
    // The clock's current time serves as the version of this request.
    long requestedVersion = activity.clock.nowMillis();
    activity.backgroundExecutor.execute(
        new CategoryLoadTask(sources, playlist, activity, requestedVersion, results, q, completion));

    // Returns at once; the caller receives the outcome only through completion.
    return Unit.INSTANCE;
  }
}
