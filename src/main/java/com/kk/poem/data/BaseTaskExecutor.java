/*
 * Runs loader work on a fixed pool of background threads and sends results back through a Handler.
 * A subclass enqueues a Task holding a type, its own callback, an argument array and the listener.
 * A worker takes it from the shared static queue and calls the callback, which loads data and
 * calls sendResult; ResultHandler then calls the listener on the handler's thread. One queue and
 * one pool of up to four threads serve every subclass.
 */
package com.kk.poem.data;

import android.os.Handler;
import android.os.Message;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public abstract class BaseTaskExecutor {
    private static final int MAX_THREADS = 4;
    // In UIHandlerThread
    private Handler resultHandler = new ResultHandler(this);
    /**
     * Declared before the static block, so the queue exists when the workers are built with it.
     */
    private static BlockingQueue<Task> taskQueue = new LinkedBlockingQueue<Task>();

    public static interface ResultListener {
        void onResult(int code, Object result);
    }

    protected static interface TaskCallback {
        void onTask(Task task);
    }

    protected static class Task {
        int type;
        TaskCallback callback;
        Object arg;
        Object result;

        Task(int type, TaskCallback cb, Object arg, Object result) {
            this.type = type;
            this.callback = cb;
            this.arg = arg;
            this.result = result;
        }
    }

    protected static class Result {
        int code;
        Object data;
        Object extra;
    }

    /**
     * The resultHandler field is created during construction with no Looper argument, so it binds
     * to the constructing thread's Looper; subclasses build their instances in getInstance, which
     * expects the main thread.
     */
    protected BaseTaskExecutor() {
    }

    protected void enqueue(int type, TaskCallback cb, Object arg, Object result) {
        Task task = new Task(type, cb, arg, result);
        taskQueue.add(task);
    }

    /**
     * Called on worker threads: code is the caller's request code, result is the ResultListener
     * taken from task.result, and extra is the loaded data.
     */
    protected void sendResult(int code, Object result, Object extra) {
        Result r = new Result();
        r.code = code;
        r.data = result;
        r.extra = extra;
        Message msg = new Message();
        msg.what = MSG_WHAT_RESULT;
        msg.obj = r;
        resultHandler.sendMessage(msg);
    }

    protected static final int MSG_WHAT_RESULT = 1;

    /**
     * 工作线程
     */
    protected static class WorkerThread extends Thread {
        protected BlockingQueue<Task> queue;

        protected WorkerThread(BlockingQueue<Task> queue, String name) {
            super(name);
            this.queue = queue;
        }

        @Override
        public void run() {
            try {
                while (true) {
                    // take() blocks until a task arrives; several workers run tasks at once, so
                    // results can arrive in a different order than requests were made.
                    Task task = queue.take();
                    task.callback.onTask(task);
                    // Drops the task's hold on the listener; sendResult has already copied it into
                    // the Result message.
                    task.result = null;
                }
            } catch (InterruptedException e) {
            }
        }
    }

    static {
        // Pool size is the smaller of four and the core count: 8 cores give 4 workers, 2 cores
        // give 2.
        int workThreads = Math.min(MAX_THREADS, Runtime.getRuntime().availableProcessors());
        // create thread
        WorkerThread[] workers = new WorkerThread[workThreads];
        for (int i = 0; i < workers.length; i++) {
            WorkerThread thread = new WorkerThread(taskQueue, "PoemWorkThread: " + i);
            workers[i] = thread;
            thread.start();
        }
    }
}
