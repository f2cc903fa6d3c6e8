package app.lordalix.ui;

import android.view.View;

import java.util.List;
import java.util.Set;

import app.lordalix.MainActivity;

import kotlin.jvm.internal.Ref;

/**
 * UI half of AsyncLoadTask kind 0: the worker has worked out the visible groups of a catalogue kind
 * (hidden and PIN-locked groups removed, user order applied) and, when available, the cached list
 * or the Xtream category index. Runs on the UI thread and hands the result to the activity, unless
 * a newer request replaced this one (counter no longer holds requestId, the list cache moved to
 * another generation) or the activity is going away.
 */
public final class GroupsRenderTask implements Runnable {
    public final MainActivity activity;
    /** Where the groups are shown (AsyncLoadTask's holder); passed through unchanged. */
    public final Object target;
    public final CacheKey source;
    public final int requestId;
    /** Latest request id of the caller; this task renders only while it still equals requestId. */
    public final Ref.IntRef counter;
    public final long generation;
    /** View that had focus when the load started; focus goes back to it when it is still shown. */
    public final View anchor;
    public final String key;
    public final List orderedGroups;
    public final List cachedItems;
    public final CategoryIndexCache catalog;
    public final Set savedGroups;
    public final BrowseState state;

    public GroupsRenderTask(MainActivity activity, Object target, CacheKey source, int requestId, Ref.IntRef counter, long generation, View anchor, String key, List orderedGroups, List cachedItems, CategoryIndexCache catalog, Set savedGroups, BrowseState state) {
        this.activity = activity;
        this.target = target;
        this.source = source;
        this.requestId = requestId;
        this.counter = counter;
        this.generation = generation;
        this.anchor = anchor;
        this.key = key;
        this.orderedGroups = orderedGroups;
        this.cachedItems = cachedItems;
        this.catalog = catalog;
        this.savedGroups = savedGroups;
        this.state = state;
    }

    @Override
    public void run() {
        MainActivity activity = this.activity;
        if (activity.destroyed || activity.isFinishing()) {
            return;
        }
        if (this.counter.element != this.requestId || activity.listCache.getGeneration() != this.generation) {
            return;
        }
        activity.renderGroups(this.target, this.source, this.key, this.orderedGroups, this.cachedItems, this.catalog, this.savedGroups, this.state);
        View anchor = this.anchor;
        if (anchor != null && anchor.isAttachedToWindow() && anchor.isShown()) {
            anchor.requestFocus();
        }
    }
}
