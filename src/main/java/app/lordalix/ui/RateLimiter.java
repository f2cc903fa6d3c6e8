/*
 * Tracks whether a steadily advancing value has been seen for long enough, keeping the window
 * state in mutable fields between calls.
 */
package app.lordalix.ui;

public final class RateLimiter {
    public int count;
    public long lastTime;
    public Object lastSeen;
    public Object windowStart;
    public boolean throttled;

    /*
     * Returns true once increasing values have kept arriving for at least 30 s,
     * with no gap longer than 2 s between them.
     */
    public final boolean tryAcquire(long j, long j2, boolean z) {
        // j is the current time in milliseconds and j2 the value that must advance; z false or j2
        // going backwards resets the window.
        if (z && j2 >= this.lastTime) {
            // A repeated j2 is ignored and leaves the window untouched.
            if (j2 == this.lastTime) {
                return false;
            }
            Long l = (Long) this.lastSeen;
            if (l != null) {
                // Example: updates at 0, 1000 and so on, with no gap above 2000, return true from
                // 30000 on; a gap of 2500 restarts the window at that call.
                if (j - l.longValue() > 2000) {
                    this.windowStart = Long.valueOf(j);
                }
            } else {
                this.windowStart = Long.valueOf(j);
            }
            this.lastTime = j2;
            this.lastSeen = Long.valueOf(j);
            Long start = (Long) this.windowStart;
            if (j - (start != null ? start.longValue() : j) < 30000) {
                return false;
            }
            // Once true, each later advancing call also returns true until a reset, because
            // windowStart is kept; throttled and count are cleared here.
            this.throttled = false;
            this.count = 0;
            return true;
        }
        this.lastSeen = null;
        this.windowStart = null;
        this.lastTime = j2;
        return false;
    }
}
