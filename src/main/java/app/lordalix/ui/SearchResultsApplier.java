/*
 * Runnable that installs a finished search into the host's grid. It stores the results and the
 * extra list, clears gridItems, toggles the empty view, refreshes the adapter and scrolls. After
 * that it applies a deferred BrowseState if one is waiting.
 */
package app.lordalix.ui;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import kotlin.collections.EmptyList;

public final class SearchResultsApplier implements Runnable {
    public final long requestId;
    public final AppHost owner;
    public final List results;
    public final boolean replace;
    public final Object extra;

    /**
     * extra is stored as an Object, but the constructor accepts only a List, and run relies on
     * that when it casts sections back.
     */
    public SearchResultsApplier(long requestId, AppHost owner, List results, boolean replace, List extra) {
        this.requestId = requestId;
        this.owner = owner;
        this.results = results;
        this.replace = replace;
        this.extra = extra;
    }

    @Override
    public final void run() {
        AppHost owner = this.owner;
        // Results of an outdated request or for a detached view are dropped
        if (this.requestId == owner.loadGeneration && !owner.released) {
            owner.visibleEntries = this.results;
            owner.setGridMode(this.replace);
            owner.groupHeading.setVisibility(View.GONE);
            owner.sections = this.extra;
            // Because gridItems is cleared here, the empty view shows exactly when both the
            // results and sections are empty.
            owner.gridItems = EmptyList.INSTANCE;
            owner.emptyView.setVisibility(
                    owner.visibleEntries.isEmpty() && ((List) owner.sections).isEmpty() && ((List) owner.gridItems).isEmpty()
                            ? View.VISIBLE
                            : View.GONE
            );
            RecyclerView view = owner.groupView;
            RecyclerView.Adapter adapter = view.getAdapter();
            if (adapter != null) {
                // notifyDataSetChanged rebinds every row, because the lists were replaced as a
                // whole rather than edited.
                adapter.notifyDataSetChanged();
            }
            if (view.getAdapter() == owner.gridAdapter) {
                String selectedId = owner.selectedCategory;
                // For the grid adapter, scrolls to the selected category's position, using "" when
                // none is selected; a negative position falls back to 0, the top.
                int position = owner.positionOf(-1, selectedId == null ? "" : selectedId);
                if (position < 0) {
                    position = 0;
                }
                RecyclerView.LayoutManager layoutManager = view.getLayoutManager();
                LinearLayoutManager manager;
                // Offset scrolling needs a LinearLayoutManager; with any other layout manager the
                // grid keeps its current scroll.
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
            // The pending snapshot is cleared before restoreState runs, so it is applied at most
            // once.
            BrowseState pending = owner.pendingState;
            if (pending != null) {
                owner.pendingState = null;
                owner.restoreState(pending);
            }
        }
    }
}
