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

public final class LoadMoreScrollListener extends J0.d0_2 {
    public final MainActivity activity;
    public final k1.l_2 loader;

    public LoadMoreScrollListener(MainActivity activity, k1.l_2 loader) {
        this.activity       = activity;
        this.loader         = loader;
    }

    @Override
    public final void a(RecyclerView rv, int dy) {
        // Only a positive dy (downward scroll) can start a load; zero or upward movement returns
        // at once.
        if (dy <= 0) return;
        MainActivity activity = this.activity;
        if (!activity.forceReload) return;
        J0.Z_2 manager = rv.getLayoutManager();
        LinearLayoutManager lm = null;
        int lastVisible = -1;
        if (manager instanceof LinearLayoutManager) {
            lm = (LinearLayoutManager) manager;
        }
        // Layout managers other than LinearLayoutManager leave lm null, so no load is ever started
        // for them.
        if (lm == null) return;
        int i = lm.u() - 1;
        View view = lm.F0(i, -1, false, true);
        if (view != null) {
            lastVisible = J0.Z_2.C(view);
        }
        // Start loading the next page when within 8 items of the end
        int n = 8;
        RecyclerView recyclerView = lm.b;
        J0.Q_2 adapter = recyclerView != null ? recyclerView.getAdapter() : null;
        int total = (adapter != null ? adapter.a() : 0) - n;
        // With 50 items, total is 42, so loading starts once lastVisible reaches 42. With no
        // adapter, total is -8, so even a lastVisible of -1 passes this check.
        if (lastVisible < total) return;
        if (!activity.forceReload || activity.favoritesOnly) return;
        if (!q1.k_2.t0(activity.contentTitle)) return;
        if (activity.loadingFlag) return;
        if (activity.allLoaded) return;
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
