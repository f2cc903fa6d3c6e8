package app.lordalix.ui;

import android.view.View;

/**
 * Click on a row button of a ChannelListView2 (kind 2). While a row is being moved the click
 * commits the move; otherwise an enabled row's item is handed to the list's onItemSelected.
 */
public final class HolderClickListener implements View.OnClickListener {
    public final int kind;
    public final ButtonViewHolder holder;
    public final ChannelListView2 list;

    public HolderClickListener(ButtonViewHolder holder, ChannelListView2 list, int kind) {
        this.kind = kind;
        this.holder = holder;
        this.list = list;
    }

    @Override
    public void onClick(View view) {
        ChannelListView2 rows = this.list;
        if (rows.isMoving()) {
            rows.finishMove(true);
            return;
        }
        int position = this.holder.getBindingAdapterPosition();
        if (position < 0 || position >= rows.items.size()) {
            return;
        }
        Object item = rows.items.get(position);
        if ((Boolean) rows.isEnabledItem.invoke(item)) {
            rows.onItemSelected.invoke(item);
        }
    }
}
