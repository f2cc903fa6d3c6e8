/*
 * Starts loading the next page when a downward scroll brings the last visible row within eight
 * rows of the adapter's end. It reads and updates state on the shared MainActivity and stops at
 * the first of several flag checks that fails. If all checks pass, it sets the activity's loading
 * flag and hands a LibraryLoadTask to activity.submitTask.
 */
package app.lordalix.ui;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.lordalix.MainActivity;

public final class LoadMoreScrollListener extends RecyclerView.OnScrollListener {
    public final MainActivity activity;
    public final kotlin.jvm.internal.Ref.ObjectRef loader;

    public LoadMoreScrollListener(MainActivity activity, kotlin.jvm.internal.Ref.ObjectRef loader) {
        this.activity       = activity;
        this.loader         = loader;
    }

    @Override
    public final void onScrolled(RecyclerView rv, int dx, int dy) {
        // Only a positive dy (downward scroll) can start a load; zero or upward movement returns
        // at once.
        if (dy <= 0) return;
        MainActivity activity = this.activity;
        if (!activity.forceReload) return;
        RecyclerView.LayoutManager manager = rv.getLayoutManager();
        LinearLayoutManager lm = null;
        int lastVisible = -1;
        if (manager instanceof LinearLayoutManager) {
            lm = (LinearLayoutManager) manager;
        }
        // Layout managers other than LinearLayoutManager leave lm null, so no load is ever started
        // for them.
        if (lm == null) return;
        int i = lm.getChildCount() - 1;
        View view = lm.findViewByPosition(lm.findLastVisibleItemPosition());
        if (view != null) {
            lastVisible = lm.getPosition(view);
        }
        // Start loading the next page when within 8 items of the end
        int n = 8;
        RecyclerView recyclerView = rv;
        RecyclerView.Adapter adapter = recyclerView != null ? recyclerView.getAdapter() : null;
        int total = (adapter != null ? adapter.getItemCount() : 0) - n;
        // With 50 items, total is 42, so loading starts once lastVisible reaches 42. With no
        // adapter, total is -8, so even a lastVisible of -1 passes this check.
        if (lastVisible < total) return;
        if (!activity.forceReload || activity.favoritesOnly) return;
        if (!kotlin.text.StringsKt.isBlank(activity.contentTitle)) return;
        if (activity.loadingFlag) return;
        if (activity.channelsLoaded) return;
        CacheKey first = activity.currentSource;
        if (first == null) return;
        String second = activity.selectedCategory2;
        n = activity.retryCount + 400;
        // The generation is read from requestCounter at submit time and travels with the task.
        int generation = activity.requestCounter;
        // The flag is set before the task is submitted, so later scroll callbacks return at the
        // loadingFlag check for as long as it stays set.
        activity.loadingFlag = true;
        final String key = activity.currentKey();
        LibraryLoadTask task = new LibraryLoadTask(activity, key, second, first, n, generation, this.loader);
        activity.submitTask(task);
    }
}
