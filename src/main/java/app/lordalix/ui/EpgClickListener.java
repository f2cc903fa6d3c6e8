package app.lordalix.ui;

import android.view.View;

/**
 * Click on a programme-guide row ("OK: Watch channel", kind 1): closes the guide and plays the
 * row's channel through the guide's open action (ChannelDialog.styleHost).
 */
public final class EpgClickListener implements View.OnClickListener {
    public final int kind;
    public final ChannelDialog dialog;
    public final TimelineView row;

    public EpgClickListener(ChannelDialog dialog, TimelineView row, int kind) {
        this.kind = kind;
        this.dialog = dialog;
        this.row = row;
    }

    @Override
    public void onClick(View view) {
        ChannelDialog guide = this.dialog;
        int index = this.row.selectedIndex;
        if (index < 0 || index >= guide.channels.size()) {
            return;
        }
        Object channel = ((EpgGridChannel) guide.channels.get(index)).entry;
        guide.selectedIndex = index;
        guide.dismiss();
        PlaybackState open = guide.styleHost;
        if (open != null) {
            open.invoke(channel);
        }
    }
}
