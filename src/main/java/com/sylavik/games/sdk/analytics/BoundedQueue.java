/*
 * Blocking queue whose offer never refuses: it evicts from the head until there is room.
 */
package com.sylavik.games.sdk.analytics;

import java.util.concurrent.LinkedBlockingQueue;

/**
 * Keeps at most its capacity: when full, the oldest element makes room for the new one.
 */
public class BoundedQueue<E> extends LinkedBlockingQueue<E> {

    public BoundedQueue(int capacity) {
        super(capacity);
    }

    @Override
    public synchronized boolean offer(E e) {
        // With capacity 2 holding a and b, offering c polls a and leaves b and c.
        while (remainingCapacity() == 0) {
            poll();
        }
        return super.offer(e);
    }
}
