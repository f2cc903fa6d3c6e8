package app.lordalix.ui;

import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

/**
 * View holder of one ListEditorDialog row: drag handle, 1-based index, title, "HIDDEN" badge,
 * favourite star and visibility eye, laid out in that order in row.
 */
public final class EditorRowHolder extends RecyclerView.ViewHolder {
    public final LinearLayout row;
    public final TextView handle;
    public final TextView index;
    public final TextView title;
    public final TextView hiddenBadge;
    public final TextView star;
    public final TextView eye;

    public EditorRowHolder(LinearLayout row, TextView handle, TextView index, TextView title, TextView hiddenBadge, TextView star, TextView eye) {
        super(row);
        this.row = row;
        this.handle = handle;
        this.index = index;
        this.title = title;
        this.hiddenBadge = hiddenBadge;
        this.star = star;
        this.eye = eye;
    }
}
