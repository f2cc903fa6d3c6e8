package app.lordalix.ui;

import java.util.concurrent.Future;
import J0.p0_2;

/**
 * Holds the Future running for owner and its start time; the constructor leaves them at null and
 * 0.
 */
public final class PrefetchTask extends p0_2 {
    public final PosterCardView owner;
    
    public Future future;
    public long startedAt;

    public PrefetchTask(PosterCardView owner) {
        super(owner);
        this.owner = owner;
    }
}
