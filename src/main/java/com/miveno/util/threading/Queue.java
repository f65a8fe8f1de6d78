/*
 * A bounded first-in, first-out queue guarded by the instance monitor. Adding to a full queue
 * throws instead of blocking, and dequeueObject blocks until an item arrives.
 */
package com.miveno.util.threading;

import java.util.Vector;

public class Queue
{
  private Vector _q = null;
  private int _qsize = 0;

  public Queue(int capacity)
  {
    _q = new Vector(capacity);
    _qsize = capacity;
  }

  public synchronized void queueObject(Object obj)
  {
    if (_q.size() >= _qsize) {
      throw new IllegalArgumentException("Queue size exceeded.");
    }
    _q.add(obj);
    // Wakes one thread that is waiting in dequeueObject.
    notify();
  }

  public synchronized Object dequeueObject()
  {
    try {
      // Waits again after a wake-up with nothing queued.
      while (_q.size() == 0) {
        wait();
      }
    }
    catch (Exception e) {
      // Interrupted while waiting: keeps the interrupt and returns null.
      Thread.currentThread().interrupt();
      return null;
    }

    return _q.remove(0);
  }

  /**
   * With wait false, returns null at once when the queue is empty instead of blocking.
   */
  public synchronized Object dequeueObject(boolean wait) {
	  if (wait) {
	    return dequeueObject();
	  }

	    try {
		      if (_q.size() == 0) {
		        return null;
		      }
		    }
		    catch (Exception e) {
		    }
		    return _q.remove(0);
	  }
}
