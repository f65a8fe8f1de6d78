package com.miveno.util.threading;

public class WorkerThread extends Thread {
    private ThreadPool _pool = null;
    private Queue      _taskQueue = null;
    private volatile boolean _running = false;
    
    public  WorkerThread(ThreadPool pool) {
    	_pool = pool;
    	// Holds one task; a second setTask before the first is taken throws.
    	_taskQueue = new Queue(1);
    }
    
	public void setTask(Runnable task) {
		_taskQueue.queueObject(task);
	}
    
    public void stopWork() {
        _running = false;
    }

    public void run() {
        _running = true;
        
        // The flag is read only between tasks, so stopWork takes effect after the current task and
        // the next dequeue.
        while (_running) {
        	Runnable r = (Runnable)_taskQueue.dequeueObject();
        	if (r == null) {
        		// Interrupted while idle: clears the interrupt and waits again.
        		Thread.interrupted();
        		continue;
        	}
        	try {
        		r.run();
        	} catch (RuntimeException e) {
        		// A failing task is reported as an uncaught one would be, and the worker goes on.
        		getUncaughtExceptionHandler().uncaughtException(this, e);
        	}
        	// Returning itself after each task frees its permit for another getWorker call; a
        	// stopped worker keeps it, so it is not handed out again.
        	if (_running) {
        		_pool.returnObject(this);
        	}
        }
        
    }
}
