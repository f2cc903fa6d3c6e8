/*
 * Holds one shared executor with a single worker thread and a queue of 16 slots. When the queue is
 * full, the oldest waiting task is dropped to make room for the new one.
 */
package app.lordalix.ui;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public abstract class BackgroundExecutor {
    public static final ThreadPoolExecutor executor;

    static {
        ThreadPoolExecutor pool = new ThreadPoolExecutor(1, 1, 5L, TimeUnit.SECONDS, new ArrayBlockingQueue(16), new NamedThreadFactory(0), new ThreadPoolExecutor.DiscardOldestPolicy());
        // Lets even the one core thread end after 5 idle seconds, so no thread stays alive while
        // there is no work.
        pool.allowCoreThreadTimeOut(true);
        executor = pool;
    }
}
