/*
 * One-shot signal shared between threads: trySignal sets it once and wakes every waiter, after
 * which both await methods return at once. All three methods lock the instance, and each wait loop
 * checks the flag again after every wakeup.
 */
package app.lordalix.ui;

public final class Latch {
    public boolean signaled;

    public synchronized void await() throws InterruptedException {
        while (!this.signaled) {
            this.wait();
        }
    }

    public synchronized void awaitUninterruptibly() {
        boolean interrupted = false;
        while (!this.signaled) {
            try {
                this.wait();
            } catch (InterruptedException ignored) {
                // The interruption is remembered and waiting continues until the signal arrives.
                interrupted = true;
            }
        }
        // The thread's interrupt status is restored only after the wait is over, so callers can
        // still see it.
        if (interrupted) {
            Thread.currentThread().interrupt();
        }
    }

    public synchronized boolean trySignal() {
        if (this.signaled) {
            // Returns false once the latch is already set, so only the first caller gets true.
            return false;
        }
        this.signaled = true;
        this.notifyAll();
        return true;
    }
}
