/*
 * Byte queue that collects incoming chunks in arrival order, built on a thread-safe concurrent
 * queue so one thread can poll while another offers.
 */
package com.valberia.htd.code;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public class ReceiveBuffer {

    public Queue<Byte> queue;

    public ReceiveBuffer() {
        queue = new ConcurrentLinkedQueue<Byte>();
    }

    public void enqueue(byte[] data) {
        for (int i = 0; i < data.length; i++) {
            queue.offer(data[i]);
        }
    }
}
