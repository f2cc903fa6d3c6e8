/*
 * Wraps a TimelineView as the RecyclerView item view and keeps a typed reference to it.
 */
package app.lordalix.ui;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public final class TimelineViewHolder extends RecyclerView.ViewHolder {
    public final TimelineView timeline;

    public TimelineViewHolder(@NonNull TimelineView timeline) {
        super(timeline);
        this.timeline = timeline;
    }
}
