package app.lordalix.ui;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import kotlin.collections.EmptyList;

/**
 * Applies one finished search to a CatalogView on the UI thread. It does nothing unless it still
 * belongs to the owner's current request and the view is attached.
 */
public final class SearchResultsApplier implements Runnable {
    public final long requestId;
    public final CatalogView owner;
    public final List results;
    public final boolean replace;
    public final Object extra;

    public SearchResultsApplier(long requestId, CatalogView owner, List results, boolean replace, List extra) {
        this.requestId = requestId;
        this.owner = owner;
        this.results = results;
        this.replace = replace;
        this.extra = extra;
    }

    @Override
    public final void run() {
        CatalogView owner = this.owner;
        // Results of an outdated request or for a detached view are dropped
        if (this.requestId == owner.currentRequestId && !owner.detached) {
            owner.results = this.results;
            owner.onResultsLoaded(this.replace);
            owner.progressView.setVisibility(View.GONE);
            owner.extraResults = this.extra;
            // The old "more" list is cleared so the empty-state check below sees only the new
            // results and extras.
            owner.moreResults = EmptyList.INSTANCE;
            // The empty view shows only when results, extras and more results are all empty.
            owner.emptyView.setVisibility(
                    owner.results.isEmpty() && ((List) owner.extraResults).isEmpty() && ((List) owner.moreResults).isEmpty()
                            ? View.VISIBLE
                            : View.GONE
            );
            RecyclerView view = owner.recyclerView;
            RecyclerView.Adapter adapter = view.getAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
            // With the results adapter, the selected item's position goes to the layout manager. A
            // missing selection (negative index) falls back to 0.
            if (view.getAdapter() == owner.resultsAdapter) {
                String selectedId = owner.selectedId;
                int position = owner.findPosition(-1, selectedId == null ? "" : selectedId);
                if (position < 0) {
                    position = 0;
                }
                RecyclerView.LayoutManager layoutManager = view.getLayoutManager();
                LinearLayoutManager manager;
                if (layoutManager instanceof LinearLayoutManager) {
                    manager = (LinearLayoutManager) layoutManager;
                } else {
                    manager = null;
                }
                if (manager != null) {
                    manager.scrollToPositionWithOffset(position, 0);
                }
            } else {
                view.scrollToPosition(0);
            }
            // Pending state is cleared before restoring, so it is applied once and against the
            // freshly loaded results.
            BrowseState pending = owner.pendingState;
            if (pending != null) {
                owner.pendingState = null;
                owner.restoreState(pending);
            }
        }
    }
}
