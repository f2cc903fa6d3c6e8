/*
 * Handles a click on a VodDetailsDialog row for one channel entry, with mode choosing the action.
 * Mode 0 passes the entry to relatedSource; any other mode hands it to episodeSource with false,
 * and does nothing when that handler is null.
 */
package app.lordalix.ui;

import android.view.View;

public final class RowClickListener
    implements android.view.View.OnClickListener
{
    public final int mode;
    public final VodDetailsDialog owner;
    public final ChannelEntry item;

    public RowClickListener(VodDetailsDialog episodepanel, ChannelEntry channel, int i)
    {
        mode = i;
        owner = episodepanel;
        item = channel;
    }

    public final void onClick(View view)
    {
        if (mode == 0)
        {
            owner.relatedSource.invoke(item);
            return;
        }
        EpisodeActionHandler opener = owner.episodeSource;
        if (opener != null)
        {
            opener.invoke(item, Boolean.FALSE);
        }
    }
}
