/*
 * Holds a section row's title view and nested RecyclerView. It also has mutable per-row fields,
 * loadTask, lastUpdated and summary, which start as null, 0 and null and are not set by this code.
 */
package app.lordalix.ui;

import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.concurrent.Future;

public final class SectionViewHolder extends RecyclerView.ViewHolder {
    public final TextView title;
    public final RecyclerView list;
    public Future<?> loadTask;
    public long lastUpdated;
    public String summary;

    public SectionViewHolder(@NonNull LinearLayout itemView,
                             @NonNull TextView titleView,
                             @NonNull RecyclerView listView) {
        super(itemView);

        this.title = titleView;
        this.list = listView;
    }
}
