/*
 * Shared constants for playback retries: a schedule of delays in milliseconds and a set of HTTP
 * status codes. The two extra names refer to the same array and set objects.
 */
package app.lordalix.ui;

import java.util.Set;
import kotlin.collections.SetsKt;

public abstract class RetryPolicy {
    /**
     * Four delays rising by one second each, from 1.5s to 4.5s.
     */
    public static final long[] RETRY_DELAYS_MS = {1500L, 2500L, 3500L, 4500L};
    public static final Set FATAL_STATUS_CODES = SetsKt.setOf(new Integer[]{401, 403, 406, 429, 458, 509});
    /** Names PlayerEventListener uses for the two fields above. */
    public static final Set RETRYABLE_CODES = FATAL_STATUS_CODES;
    public static final long[] DELAY_MILLIS = RETRY_DELAYS_MS;
}
