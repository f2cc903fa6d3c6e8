/*
 * RecyclerView adapter that takes its list from a provider function on every call, so the list's
 * current contents are always what gets counted and bound. Binding is delegated to the owning
 * AppHost. When payloadEnabled is set, items receive a computed width at creation, and a bind
 * carrying only width payloads updates the width without binding the whole entry again.
 */
package app.lordalix.ui;

import android.view.ViewGroup;

import java.util.Iterator;
import java.util.List;
import androidx.recyclerview.widget.RecyclerView;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

public final class PlaylistAdapter extends RecyclerView.Adapter {
    public final boolean payloadEnabled;
    public final AppHost owner;
    public final Function0 itemsProvider;

    public PlaylistAdapter(AppHost catalogView, Function0 callback, boolean z) {
        this.owner = catalogView;
        this.itemsProvider = callback;
        this.payloadEnabled = z;
    }

    @Override
    public final int getItemCount() {
        // The provider is invoked on each call. It has to return the same list the bind methods
        // see, or positions can fall out of range.
        return ((List) this.itemsProvider.invoke()).size();
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        PrefetchTask prefetchTask = (PrefetchTask) viewHolder;
        // The width is applied before the entry is bound, and only when payloads are enabled and
        // the owner is in compact layout.
        if (this.payloadEnabled && this.owner.compactLayout) {
            AppHost.applyItemWidth(this.owner, prefetchTask, i);
        }
        ChannelEntry channelEntry = (ChannelEntry) ((List) this.itemsProvider.invoke()).get(i);
        AppHost catalogView = this.owner;
        catalogView.bindEntry(prefetchTask, channelEntry);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i, List list) {
        PrefetchTask prefetchTask = (PrefetchTask) viewHolder;
        Intrinsics.checkNotNullParameter(list, "payloads");
        if (!this.payloadEnabled || list.isEmpty()) {
            onBindViewHolder(prefetchTask, i);
            return;
        }
        // Only a width payload can skip the full rebind
        boolean z = false;
        // z becomes true only when every payload is the itemWidthPayload instance itself (compared
        // by reference). A single other payload forces a full rebind.
        if (!list.isEmpty()) {
            Iterator it = list.iterator();
            while (true) {
                if (!it.hasNext()) {
                    z = true;
                    break;
                } else if (it.next() != PlaylistUtil.itemWidthPayload) {
                    break;
                }
            }
        }
        if (z) {
            AppHost.applyItemWidth(this.owner, prefetchTask, i);
        } else {
            onBindViewHolder(prefetchTask, i);
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        PosterCardView posterCardView = new PosterCardView(this.owner);
        AppHost catalogView = this.owner;
        // With payloads enabled, the card starts at the width for index 0; otherwise it matches
        // the parent. The height always wraps its content.
        posterCardView.setLayoutParams(new RecyclerView.LayoutParams(this.payloadEnabled ? catalogView.itemWidth(0) : -1, -2));
        return new PrefetchTask(posterCardView);
    }

    @Override
    public final void onViewRecycled(RecyclerView.ViewHolder viewHolder) {
        PrefetchTask prefetchTask = (PrefetchTask) viewHolder;
        Intrinsics.checkNotNullParameter(prefetchTask, "holder");
        // This call only fails fast if owner is null. resetArtwork is static and receives just the
        // holder.
        this.owner.getClass();
        AppHost.resetArtwork(prefetchTask);
    }
}
