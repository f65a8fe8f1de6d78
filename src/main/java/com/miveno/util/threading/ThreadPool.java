/*
 * A pool of worker threads, each started and then loaded into its slot, so getWorker blocks until
 * some worker is idle.
 */
package com.miveno.util.threading;

public class ThreadPool extends ObjectPool {
  private int _ThreadPoolSize = 0;

  public ThreadPool(int size) {
    super(size);
    _ThreadPoolSize = size;

    for (int i = 0; i < _ThreadPoolSize; i++) {
      WorkerThread thisThread = new WorkerThread(this);
      thisThread.start();
      loadObject(thisThread);
    }
  }

  public WorkerThread getWorker() throws InterruptedException {
    return (WorkerThread) getObject();
  }
}
