/*
 * Function1 callback that forwards a value to another callback only while the work that produced
 * it is still current, judged by a token captured at creation. Kind 0 guards ChannelEntry delivery
 * for a PlaylistRefreshJob and aborts by throwing. Any other kind guards Bitmap delivery for a
 * VodDetailsDialog and simply drops stale results.
 */
package app.lordalix.ui;

import android.graphics.Bitmap;

import app.lordalix.PlaylistRefreshJob;

import java.io.InterruptedIOException;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public final class RefreshEntryHandler implements Function1 {
    public final int kind; /* 0 = PlaylistRefreshJob entry, otherwise VodDetailsDialog bitmap */
    public final Object target;
    /**
     * Generation value captured when the work began. It is compared with the target's current
     * generation or loadGeneration on each call.
     */
    public final long token;
    public final Function1 callback;

    public RefreshEntryHandler(Object target, long token, Function1 callback, int i) {
        this.kind = i;
        this.target = target;
        this.token = token;
        this.callback = callback;
        return;
    }

    @Override
    public final Object invoke(Object p1) {
        try {
            switch (kind) {
                case 0:
                    // Abort when the job was cancelled or a newer refresh has started.
                    if (((PlaylistRefreshJob) this.target).stopped) throw new InterruptedIOException();
                    // InterruptedIOException is checked, so it leaves invoke through sneakyThrow
                    // and unwinds whatever code is calling this callback.
                    if (((PlaylistRefreshJob) this.target).generation.get() != this.token) throw new InterruptedIOException();
                    this.callback.invoke((ChannelEntry) p1);
                    return Unit.INSTANCE;
                default:
                    Intrinsics.checkNotNullParameter((Bitmap) p1, "it");
                    // A dismissed dialog, or a token that differs from loadGeneration, marks the
                    // image as belonging to a superseded load, so it is dropped without error.
                    if (!((VodDetailsDialog) this.target).dismissed && (this.token == ((VodDetailsDialog) this.target).loadGeneration)) {
                        this.callback.invoke((Bitmap) p1);
                    }
                    return Unit.INSTANCE;
            }
        } catch (Throwable t) {
            // Function1.invoke declares no checked exceptions, so the catch rethrows the original
            // Throwable unchanged instead of wrapping it.
            throw sneakyThrow(t);
        }
    }

    /** Rethrows a checked exception without declaring it. */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
