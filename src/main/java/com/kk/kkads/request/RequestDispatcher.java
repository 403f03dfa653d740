/*
 * Runs a worker thread that blocks on the shared priority queue and takes one request at a time.
 * For each request it picks a loader from LoaderRegistry by the uri's scheme and runs load
 * synchronously on this thread.
 */
package com.kk.kkads.request;

import com.kk.kkads.loader.LoaderRegistry;

import java.util.concurrent.BlockingQueue;

/**
 * 每个调度器都在等待从请求队列来的请求，
 * 得到请求后按 uri 的 scheme 交给对应的加载器处理
 *
 */
public class RequestDispatcher extends Thread {
    //请求队列，从请求队列中取需要加载的图片的请求
    private BlockingQueue<ImageRequest> queue;

    public RequestDispatcher(BlockingQueue<ImageRequest> queue) {
        this.queue = queue;
    }

    private String extractScheme(String uri) {
        // A uri without "://" gives a null scheme, which is then passed to getLoader as is.
        if (uri.contains("://")) {
            // "http://test.png".split("://") = [http, test.png]
            return uri.split("://")[0];
        }
        return null;
    }

    @Override
    public void run() {
        while (!isInterrupted()) {
            try {
                ImageRequest imageRequest = queue.take();//阻塞队列
                String scheme = extractScheme(imageRequest.getUri());

                LoaderRegistry.getInstance()
                        .getLoader(scheme)//获取加载器
                        .load(imageRequest);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }
}
