package app.lordalix.ui;

/**
 * Per-channel state of the container-error recovery in PlayerEventListener: a live stream that
 * fails with a container error (3003) and no HTTP status is reopened unchanged a few times.
 */
public final class ContainerRecovery {
    /** True once the first reopen was scheduled for the current channel. */
    public boolean attempted;
    /** Further reopens after the first one; PlayerEventListener stops at 2. */
    public int attempts;
    /** Other URL to try; cleared on every reopen, as the same URL is kept. */
    public String alternateUrl;
    /** Other output format to try; cleared on every reopen. */
    public String alternateFormat;
    /** Start time of the recovery in ms, or -1 when none is running. */
    public long startedAt = -1L;
}
