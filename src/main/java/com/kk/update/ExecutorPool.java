package com.kk.update;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * The pool that runs the downloads and deletes when the caller has set no executor of its own.
 */
public class ExecutorPool {
  private static final int THREADS = 3;

  private static Executor executor;

  /**
   * synchronized so that two first callers can't each create a pool.
   */
  public static synchronized Executor getExecutor() {
    if (executor == null) {
      // At most THREADS tasks run at once; the rest wait in the pool's queue.
      executor = Executors.newFixedThreadPool(THREADS);
    }
    return executor;
  }
}
