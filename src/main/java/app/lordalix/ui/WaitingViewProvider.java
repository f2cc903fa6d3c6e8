/*
 * Serves as a callback for a SearchPage: kind 0 builds the hidden loading view for search, and
 * every other kind starts voice search.
 */
package app.lordalix.ui;

import android.view.View;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class WaitingViewProvider implements Function0 {
  public final int kind;
  public final SearchPage owner;

  public WaitingViewProvider(SearchPage owner, int kind) {
    this.kind = kind;
    this.owner = owner;
  }

  @Override
  public final Object invoke() {
    switch (kind) {
      case 0: {
        SearchPage page = owner;
        View view = new PlaybackLoadingView(page.activity, page.strings);
        view.setTag("search-waiting");
        view.setVisibility(View.GONE);
        return view;
      }
      default: {
        // Returns Unit because this branch only triggers the action.
        owner.voiceSearch.invoke();
        return Unit.INSTANCE;
      }
    }
  }
}
