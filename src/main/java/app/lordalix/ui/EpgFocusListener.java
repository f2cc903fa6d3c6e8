package app.lordalix.ui;

import android.view.View;

/**
 * Focus listener of a programme-guide row. When a row gains focus its channel becomes the
 * guide's selection and the summary panel shows that channel's programme; the row is redrawn on
 * both focus gain and loss, as it paints its highlight from hasFocus().
 */
public final class EpgFocusListener implements View.OnFocusChangeListener {
    public final int kind;
    public final ChannelDialog dialog;
    public final TimelineView row;

    public EpgFocusListener(ChannelDialog dialog, TimelineView row, int kind) {
        this.kind = kind;
        this.dialog = dialog;
        this.row = row;
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        if (hasFocus) {
            this.dialog.selectedIndex = this.row.selectedIndex;
            this.dialog.updateSummary();
        }
        this.row.invalidate();
    }
}
