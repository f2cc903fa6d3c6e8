package app.lordalix.ui;

/**
 * Subtitle timing shared by the renderers: TimedRenderer wraps each renderer's sample stream in a
 * ChannelRepository that shifts sample times by offsetUs. Settings write the user's subtitle delay
 * here (SubtitleDelayUpdater: milliseconds * 1000), and the next read uses it.
 */
public final class SubtitleFactory {
    /** Subtitle delay in microseconds despite the name; positive shows subtitles later. */
    public volatile long delayMs;

    /** The delay in microseconds, as the sample-stream wrapper reads it. */
    public long getOffsetUs() {
        return this.delayMs;
    }
}
