/*
 * A FIFO of strings reached through a lazily created singleton. The queue is static and enqueue
 * and dequeue are synchronized on the instance, so every caller shares one buffer.
 */
package com.prirator.mm.common.util;

import java.util.LinkedList;
import java.util.Queue;
import java.util.Vector;

public class StringQueue {

    private static StringQueue instance;

    private static Queue<String> queue = new LinkedList<String>();

    private static Vector messages = new Vector();

    private StringQueue() {
    }

    public static StringQueue getInstance() {
        if (instance == null)
            instance = new StringQueue();
        return instance;
    }

    public synchronized void enqueue(String message) {
        queue.add(message);
    }

    /**
     * Returns null when the queue is empty; a null that was enqueued also comes back as null, so
     * the two cases look the same.
     */
    public synchronized String dequeue() {
        String message = null;
        if (queue.size() == 0) {
            return message;
        }
        else {
            message = queue.peek();
            queue.remove(message);
            return message;
        }
    }
}
