/*
 * A work queue for the image pool that caps its size by evicting instead of refusing. Each add,
 * offer and put first drops the tail task when the deque holds capacity or more items, then
 * inserts the new task at the head. Because pool workers take from the head, the newest task runs
 * first.
 */
package com.quanovo.app.makevoice.display;

import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.TimeUnit;

public class BoundedBlockingDeque extends LinkedBlockingDeque {
    private int capacity;

    public BoundedBlockingDeque(int capacity) {
        this.capacity = capacity;
        // Zero or negative capacity means no bound. With capacity 8 and eight tasks queued, a
        // ninth insert removes the tail task and then adds at the head, so the size stays 8.
        this.capacity = this.capacity > 0 ? this.capacity : Integer.MAX_VALUE;
    }

    // New items go to the head; when full, the oldest item at the tail is dropped
    private void dropOldestIfFull() {
        if (size() >= capacity) {
            try {
                // On a non-empty deque this returns at once, and the dropped task is never run.
                pollLast(50, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean add(Object task) {
        dropOldestIfFull();
        return super.offerFirst(task);
    }

    @Override
    public boolean offer(Object task) {
        dropOldestIfFull();
        return super.offerFirst(task);
    }

    @Override
    public boolean offer(Object task, long timeout, TimeUnit timeUnit) throws InterruptedException {
        dropOldestIfFull();
        return super.offerFirst(task, timeout, timeUnit);
    }

    @Override
    public void put(Object task) throws InterruptedException {
        dropOldestIfFull();
        super.putFirst(task);
    }
}
