/*
 * Blocking deque whose add, offer, timed offer and put all insert at the head instead of the tail.
 * Because take and poll also remove from the head, consumers get the newest element first (last
 * in, first out). With no constructor declared, the inherited no-argument one gives a capacity of
 * Integer.MAX_VALUE.
 */
package com.evberia.whoscallsdk;

import android.annotation.SuppressLint;

import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.TimeUnit;

@SuppressLint("NewApi")
public final class PrependBlockingDeque<E> extends LinkedBlockingDeque<E> {
    @Override
    public final boolean add(E object) {
        // offerFirst on an unbounded deque only fails when Integer.MAX_VALUE elements are already
        // queued.
        return super.offerFirst(object);
    }

    @Override
    public final boolean offer(E object) {
        return super.offerFirst(object);
    }

    @Override
    public final boolean offer(E object, long timeout, TimeUnit unit) throws InterruptedException {
        return super.offerFirst(object, timeout, unit);
    }

    @Override
    public final void put(E object) throws InterruptedException {
        // putFirst blocks only when the deque is full, which needs Integer.MAX_VALUE elements at
        // the default capacity.
        super.putFirst(object);
    }
}
