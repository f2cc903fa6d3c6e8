/*
 * The constructor chooses the mode: the capacity constructor gives mode 0 and the no-argument
 * constructor gives mode 1. In mode 0 a full queue never rejects an offer; it evicts the oldest
 * tasks from the tail until the new one fits. contains and remove behave the same in both modes
 * and answer false for anything that is not a Runnable.
 */
package app.lordalix.ui;

import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingDeque;

import kotlin.jvm.internal.Intrinsics;

/** LIFO task queue: new tasks are offered at the head. */
public final class RunnableQueue extends LinkedBlockingDeque {
    public final int mode; /* 0 = bounded, drops and cancels the oldest task when full; 1 = unbounded */

    @Override
    public boolean contains(Object obj) {
        boolean result;
        switch (mode) {
            case 0:
                // Non-Runnable arguments return false without searching the deque.
                if (obj instanceof Runnable) {
                    result = super.contains((Runnable) obj);
                } else {
                    result = false;
                }
                return result;
            default:
                if (obj instanceof Runnable) {
                    result = super.contains((Runnable) obj);
                } else {
                    result = false;
                }
                return result;
        }
    }

    @Override
    public boolean offer(Object e) {
        boolean result = false;
        switch (mode) {
            case 0:
                Runnable task = (Runnable) e;
                Intrinsics.checkNotNullParameter(task, "e");
                while (true) {
                    // offerFirst fails only when capacity is reached. Each failure removes the
                    // tail element, cancels it with cancel(false) if it is a Future, and retries.
                    // With capacity 2 holding [B, A], offering C evicts and cancels A and leaves
                    // [C, B].
                    if (offerFirst(task)) {
                        result = true;
                        break;
                    }
                    Object polled = pollLast();
                    Future future;
                    if (polled instanceof Future) {
                        future = (Future) polled;
                    } else {
                        future = null;
                    }
                    if (future != null) {
                        // cancel(false) marks the evicted Future cancelled without interrupting
                        // it. Non-Future tasks are dropped silently.
                        future.cancel(false);
                    }
                }
                return result;
            default:
                Intrinsics.checkNotNullParameter((Runnable) e, "e");
                // An unbounded deque accepts every offerFirst, so mode 1 never evicts.
                return offerFirst((Runnable) e);
        }
    }

    @Override
    public boolean remove(Object obj) {
        boolean result;
        switch (mode) {
            case 0:
                if (obj instanceof Runnable) {
                    result = super.remove((Runnable) obj);
                } else {
                    result = false;
                }
                return result;
            default:
                if (obj instanceof Runnable) {
                    result = super.remove((Runnable) obj);
                } else {
                    result = false;
                }
                return result;
        }
    }

    /**
     * Capacity is the hard limit that offer's eviction loop enforces.
     */
    public RunnableQueue(int capacity) {
        super(capacity);
        this.mode = 0;
    }

    public RunnableQueue() {
        super();
        this.mode = 1;
    }
}
