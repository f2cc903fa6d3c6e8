package app.lordalix.ui;

import android.view.View;

public final class RowClickListener
    implements android.view.View.OnClickListener
{
    public final int mode;
    public final EpisodePanel owner;
    public final Channel item;

    public RowClickListener(EpisodePanel episodepanel, Channel channel, int i)
    {
        mode = i;
        owner = episodepanel;
        item = channel;
    }

    /**
     * Mode 0 hands the item to relatedSource. Any other mode opens it through episodeSource, and
     * the click does nothing while that is null.
     */
    public final void onClick(View view)
    {
        if (mode == 0)
        {
            owner.relatedSource.a(item);
            return;
        }
        EpisodeOpener opener = owner.episodeSource;
        if (opener != null)
        {
            opener.e(item, Boolean.FALSE);
        }
    }
}
