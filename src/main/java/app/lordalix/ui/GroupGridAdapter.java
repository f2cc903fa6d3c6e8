/*
 * Feeds one group's items into a RecyclerView of poster cards, loading them from the owning
 * AppHost in blocks of 100 positions. Binding a position draws it through owner.bindItem and then
 * checks its block: a block listed in owner.failedPages gets a click listener on the card, and a
 * block absent from owner.pageCache is requested once through requestPage, with a ListRangeUpdater
 * as the callback. Payload binds carrying only the layout marker just reapply the item width.
 */
package app.lordalix.ui;

import android.view.ViewGroup;

import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import androidx.recyclerview.widget.RecyclerView;
import kotlin.Pair;

public final class GroupGridAdapter extends RecyclerView.Adapter {
    public final String group;
    public int itemCount;
    /**
     * Block start positions this adapter has already requested; the set stops any block from being
     * requested twice.
     */
    public final LinkedHashSet<Integer> loadedStarts;
    public final AppHost owner;

    public GroupGridAdapter(AppHost owner, String group) {
        this.owner = owner;
        this.group = group;
        this.loadedStarts = new LinkedHashSet<>();
        Integer num = (Integer) owner.groupCounts.get(group);
        // With no known count the grid shows a single item, so binding position 0 still requests
        // block 0.
        this.itemCount = num != null ? num.intValue() : 1;
    }

    @Override
    public final int getItemCount() {
        return this.itemCount;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List payloads) {
        PrefetchTask viewHolder = (PrefetchTask) holder;
        if (!payloads.isEmpty()) {
            // Payloads made only of the layout marker just resize the item.
            boolean justLayout = true;
            if (!payloads.isEmpty()) {
                Iterator it = payloads.iterator();
                while (true) {
                    if (!it.hasNext()) {
                        break;
                    } else if (it.next() != PlaylistUtil.altInstance) {
                        justLayout = false;
                        break;
                    }
                }
            }
            if (justLayout) {
                AppHost.applyItemWidth(this.owner, viewHolder, position);
                return;
            }
        }
        onBindViewHolder(viewHolder, position);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        PrefetchTask viewHolder = (PrefetchTask) holder;
        AppHost.applyItemWidth(this.owner, viewHolder, position);
        this.owner.bindItem(viewHolder, this.group, position, false);
        // Items are loaded in blocks of 100.
        Pair key = new Pair(this.group, Integer.valueOf((position / 100) * 100));
        if (this.owner.failedPages.contains(key)) {
            viewHolder.owner.setOnClickListener(new RowRemoveListener(this.owner, key, this, position));
        } else if (!this.owner.pageCache.containsKey(key)) {
            loadBlock(position);
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        PosterCardView v = new PosterCardView(this.owner);
        // -2 is WRAP_CONTENT; the real width for each position is set again on every bind.
        v.setLayoutParams(new RecyclerView.LayoutParams(this.owner.itemWidth(0), -2));
        return new PrefetchTask(v);
    }

    @Override
    public final void onViewRecycled(RecyclerView.ViewHolder holder) {
        AppHost.resetArtwork((PrefetchTask) holder);
    }

    public final void loadBlock(int position) {
        int blockStart = (position / 100) * 100;
        // Position 257 gives start 200; add returns false if 200 was already requested, so no
        // second request is made.
        if (this.loadedStarts.add(Integer.valueOf(blockStart))) {
            this.owner.requestPage(this.group, position, new ListRangeUpdater(this, blockStart, this.owner));
        }
    }
}
