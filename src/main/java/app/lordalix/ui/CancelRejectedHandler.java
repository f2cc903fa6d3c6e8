/*
 * Cancels work that a thread pool refuses, when that work is a Future, so whoever holds the Future
 * sees it as cancelled rather than waiting on a task that will never run.
 */
package app.lordalix.ui;

import app.lordalix.MainActivity;

import java.util.Set;
import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;

public final class CancelRejectedHandler implements RejectedExecutionHandler {
    @Override
    public final void rejectedExecution(Runnable runnable, ThreadPoolExecutor threadPoolExecutor) {
        Set set = MainActivity.contentTypes;
        Future future = null;
        if (runnable instanceof Future) {
            future = (Future) runnable;
        }
        if (future != null) {
            // Passing false means no interrupt is requested. A rejected runnable that is not a
            // Future is dropped without any notice.
            future.cancel(false);
        }
    }
}
