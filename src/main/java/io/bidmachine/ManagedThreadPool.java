/*
 * A thread pool whose close behaviour is fixed by the mode given at construction. Mode 0 hands the
 * pool to a_2.w, and any other mode hands it to ExecutorCloser.close.
 */
package io.bidmachine;

import concurrency.ExecutorCloser;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class ManagedThreadPool extends ThreadPoolExecutor implements AutoCloseable {

  /**
   * Shared instance slot. It is volatile so that an assigned pool is seen by other threads.
   */
  public static volatile ManagedThreadPool instance;

  public final int mode;

  public ManagedThreadPool(int corePoolSize,
      int maximumPoolSize,
      long keepAliveTime,
      TimeUnit unit,
      BlockingQueue<Runnable> workQueue,
      int mode) {
    super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue);
    this.mode = mode;
  }

  @Override
  public final void close() {
    switch (this.mode) {
      case 0 -> com.google.android.material.timepicker.a_2.w(this);
      default -> ExecutorCloser.close(this);
    }
  }
}
