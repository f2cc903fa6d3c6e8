/*
 * A callback whose job depends on which constructor built it. Built from (GroupGridAdapter, start,
 * AppHost), it finishes a page load: it unmarks the start, resyncs the adapter's item count with
 * the host's groupCounts, and sends RecyclerView notices for the count difference and for the
 * page. Built from (ExecutorService, MainActivity, generation), it stops the executor and cancels
 * the activity's pending load, but only if the generation still matches epgRetryCount.
 */
package app.lordalix.ui;

import android.view.KeyEvent;

import app.lordalix.MainActivity;

import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class ListRangeUpdater implements Function0 {
    public final int mode;
        public final Object target;

        public final int generation;

        public final KeyEvent.Callback owner;

        public ListRangeUpdater(GroupGridAdapter target, int generation, AppHost owner) {
            this.mode = 1;
            this.target = target;
            this.generation = generation;
            this.owner = owner;
        }

    @Override
    public final Object invoke() {
        switch (this.mode) {
            default: {
                GroupGridAdapter adapter = (GroupGridAdapter) this.target;
                // In this mode the generation field carries the page's first position.
                int start = this.generation;
                AppHost owner = (AppHost) this.owner;
                adapter.loadedStarts.remove(start);
                if (!owner.released) {
                    int oldCount = adapter.itemCount;
                    Integer total = (Integer) owner.groupCounts.get(adapter.group);
                    // A group absent from groupCounts falls back to one item.
                    adapter.itemCount = total != null ? total.intValue() : 1;
                    if (adapter.itemCount > oldCount) {
                        adapter.notifyItemRangeInserted(oldCount, adapter.itemCount - oldCount);
                    }
                    if (adapter.itemCount < oldCount) {
                        adapter.notifyItemRangeRemoved(adapter.itemCount, oldCount - adapter.itemCount);
                    }
                    // The changed range is the 100-item page clipped to positions that exist both
                    // before and after. For example, with old 150, new 120 and start 100, items
                    // 120–149 are removed and 100–119 are marked changed.
                    int end = Math.min(oldCount, Math.min(adapter.itemCount, start + 100));
                    int limit = end - start;
                    if (limit > 0) {
                        adapter.notifyItemRangeChanged(start, limit, null);
                    }
                }
                return Unit.INSTANCE;
            }
            case 0: {
                Set localUrls = MainActivity.contentTypes;
                ((ExecutorService) this.target).shutdownNow();
                MainActivity activity = (MainActivity) this.owner;
                // Cancel the pending load only if no newer one has started
                if (activity.epgRetryCount == this.generation) {
                    Future future = activity.pendingLoad;
                    if (future != null) {
                        future.cancel(true);
                    }
                    // Bumping the counter makes any other callback holding the same generation
                    // skip its cancel.
                    activity.epgRetryCount++;
                }
                return Unit.INSTANCE;
            }
        }
    }

    public ListRangeUpdater(ExecutorService executor, MainActivity activity, int generation) {
            this.mode = 0;
            this.target = executor;
            this.owner = activity;
            this.generation = generation;
        }
}
