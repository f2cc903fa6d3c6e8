/*
 * Names the threads of an executor by kind: kind 0 makes daemon threads named
 * lordalix-network-close, and any other kind makes plain, non-daemon threads with the
 * audio-track-release name.
 */
package app.lordalix.ui;

import java.util.concurrent.ThreadFactory;

public final class NamedThreadFactory implements ThreadFactory {
    public final int kind;

    public NamedThreadFactory(int i) {
        this.kind = i;
    }

    @Override // java.util.concurrent.ThreadFactory
    public final Thread newThread(Runnable runnable) {
        switch (this.kind) {
            case 0:
            {
                Thread thread = new Thread(runnable, "lordalix-network-close");
                // Daemon status lets the process exit without waiting for these threads.
                thread.setDaemon(true);
                return thread;
            }
            default:
            {
                return new Thread(runnable, "ExoPlayer:AudioTrackReleaseThread");
            }
        }
    }
}
