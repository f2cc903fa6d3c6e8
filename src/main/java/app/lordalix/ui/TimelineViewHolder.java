package app.lordalix.ui;

import androidx.annotation.NonNull;

public final class TimelineViewHolder extends J0.p0_2 {
    public final TimelineView timeline;

    public TimelineViewHolder(@NonNull TimelineView timeline) {
        super(timeline);
        this.timeline = timeline;
    }
}
