/*
 * Deferred UI step for a ChannelDialog, chosen by an action code. Code 0 moves focus into the
 * timeline of the selected row if the dialog is still showing. Any other code clears the dialog's
 * started flag. It then collects the channel entries of visible rows whose programme slots are
 * still empty and passes them in one batch to the dialog's navListener.
 */
package app.lordalix.ui;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public final class DeferredAction3 implements Runnable {
    public final int action;
    public final ChannelDialog dialog;

    public DeferredAction3(ChannelDialog epgDialog, int action) {
        this.action = action;
        this.dialog = epgDialog;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.action) {
            case 0: {
                ChannelDialog epgDialog = this.dialog;
                if (epgDialog.isShowing()) {
                    RecyclerView recyclerView = epgDialog.grid;
                    if (recyclerView == null) {
                        // An unset grid throws the uninitialized-property error, which reports the
                        // name "list".
                        kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("list");
                        throw null;
                    }
                    // Returns null when the selected position has no bound view holder, for
                    // example when it is scrolled off screen. In that case focus is left alone.
                    androidx.recyclerview.widget.RecyclerView.ViewHolder viewHolder = recyclerView.findViewHolderForAdapterPosition(epgDialog.selectedIndex);
                    TimelineViewHolder timelineViewHolder = viewHolder instanceof TimelineViewHolder ? (TimelineViewHolder) viewHolder : null;
                    if (timelineViewHolder != null) {
                        View timelineView = timelineViewHolder.timeline;
                        if (timelineView != null) {
                            // Clears focusedIndex before requesting focus, so any index kept from
                            // earlier does not override the timeline that now takes focus.
                            epgDialog.focusedIndex = null;
                            timelineView.requestFocus();
                        }
                    }
                }
                return;
            }
            default: {
                ChannelDialog epgDialog = this.dialog;
                // Cleared even when the dialog is hidden or has no listener, so a later trigger
                // can schedule this step again.
                epgDialog.started = false;
                SubtitleRowSubmitter subtitleRowSubmitter = epgDialog.navListener;
                if (subtitleRowSubmitter != null && epgDialog.isShowing()) {
                    ArrayList rows = epgDialog.getVisibleRows();
                    // collectionSizeOrDefault only sizes the list up front, using the row count or
                    // 10 for non-collections.
                    ArrayList indices = new ArrayList<>(kotlin.collections.CollectionsKt.collectionSizeOrDefault(rows, 10));
                    for (TimelineView row : (ArrayList<TimelineView>) rows) {
                        indices.add(Integer.valueOf(row.selectedIndex));
                    }
                    // Keep only rows whose programme slot has not been loaded yet
                    ArrayList missing = new ArrayList<>();
                    for (Object index : indices) {
                        // getOrNull also returns null for an index past the end of programmeSlots,
                        // so such rows count as missing too.
                        if (kotlin.collections.CollectionsKt.getOrNull(epgDialog.programmeSlots, ((Number) index).intValue()) == null) {
                            missing.add(index);
                        }
                    }
                    ArrayList entries = new ArrayList<>(kotlin.collections.CollectionsKt.collectionSizeOrDefault(missing, 10));
                    for (Number number : (ArrayList<Number>) missing) {
                        int channelIndex = number.intValue();
                        // Each missing row index is used as a position in the dialog's channels
                        // list to fetch that channel's entry.
                        entries.add(((EpgGridChannel) epgDialog.channels.get(channelIndex)).entry);
                    }
                    // The listener is not called with an empty batch.
                    if (!entries.isEmpty()) {
                        subtitleRowSubmitter.invoke(entries);
                    }
                }
                return;
            }
        }
    }
}
