/*
 * Owns the shared PriorityBlockingQueue and the fixed set of RequestDispatcher threads that drain
 * it. start launches threadCount dispatchers, and enqueue numbers each new request with an
 * increasing sequence before adding it.
 */
package com.kk.kkads.request;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 请求队列
 *
 * 只要开启了便会无限循环处理请求队列中的请求
 *
 */
public class RequestQueue {
    private BlockingQueue<ImageRequest> queue = new PriorityBlockingQueue<ImageRequest>();
    private int threadCount;//工作线程的个数
    private RequestDispatcher[] dispatchers;//工作者线程（请求调度器）的引用
    private AtomicInteger sequenceCounter = new AtomicInteger(0);

    public RequestQueue(int threadCount) {
        this.threadCount = threadCount;
    }

    //开启工作者线程数
    private void startDispatchers() {
        // threadCount comes from LoaderConfig. A value of 0 starts no workers, and a negative
        // value makes the array allocation throw.
        dispatchers = new RequestDispatcher[threadCount];
        for (int i = 0; i < threadCount; i++) {
            RequestDispatcher requestDispatcher = new RequestDispatcher(queue);
            dispatchers[i] = requestDispatcher;
            dispatchers[i].start();
        }
    }

    public void start() {
        stop();
        startDispatchers();
    }

    public void enqueue(ImageRequest imageRequest) {
        // The new request still has sequence 0 here, while every queued request already holds a
        // positive one.
        if (!queue.contains(imageRequest)) {
            // incrementAndGet is atomic and starts at 1, so concurrent display calls get distinct
            // numbers.
            imageRequest.setSequence(sequenceCounter.incrementAndGet());
            queue.add(imageRequest);
        }
    }

    public void stop() {}
}
