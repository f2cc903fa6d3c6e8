/*
 * RecyclerView holder wrapping a PosterCardView, with public future and startedAt fields that
 * start as null and 0.
 */
package app.lordalix.ui;

import androidx.recyclerview.widget.RecyclerView;

import java.util.concurrent.Future;

public final class PrefetchTask extends RecyclerView.ViewHolder {
    public final PosterCardView owner;
    
    public Future future;
    public long startedAt;

    public PrefetchTask(PosterCardView owner) {
        super(owner);
        this.owner = owner;
    }
}
