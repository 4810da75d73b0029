/*
 * First-in, first-out queue over a LinkedList: enqueue adds at the tail and dequeue takes from the
 * head.
 */
package com.dorreno.lookinggood.util;

import java.util.LinkedList;

public class SimpleQueue<E> {
    private LinkedList<E> items = new LinkedList<E>();

    public E dequeue() {
        // Returns null when empty, so a queued null looks the same as an empty queue.
        return items.isEmpty() ? null : items.removeFirst();
    }

    public void enqueue(E item) {
        items.add(item);
    }

    public void clear() {
        if(!items.isEmpty()) items.clear();
    }

    public boolean isEmpty() {
        return items.isEmpty();
    }
}
