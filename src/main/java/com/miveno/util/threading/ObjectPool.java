/*
 * Lends a fixed set of objects to threads and blocks while none is free. A semaphore holds one
 * permit per free object: loadObject adds an object and a permit, getObject takes a permit and
 * then the first free slot, and returnObject gives a permit back only for an object it finds in
 * the pool.
 */
package com.miveno.util.threading;

import java.util.concurrent.Semaphore;

public class ObjectPool {
  private Semaphore _available   = null;
  private int       _size        = 0;
  protected Object  _objectArray[] = null;
  protected boolean _objectUsed[]  = null;
  
  public ObjectPool(int size) {
    if (size <= 0) {
      throw new IllegalArgumentException("Pool size must be greater then zero.");
    }
    // Starts with no permits, so getObject blocks until loadObject has filled a slot.
    _available = new Semaphore(0);
    _size = size;
    _objectArray = new Object[_size];
    _objectUsed = new boolean[_size];
    for (int i=0; i<_size; i++)
    {
      // Empty slots count as used so that getNextObject skips them.
      _objectUsed[i] = true;
      _objectArray[i] = null;
    }
    
  }

  public Object getObject() throws InterruptedException {
    _available.acquire();
    return getNextObject();
  }

  public void returnObject(Object o) {
    boolean success = returnObjectToPool(o);
    if (success) {
      _available.release();
    }
  }

  protected synchronized void loadObject(Object o) {
    for (int i = 0; i < _size; i++) {
      if (_objectArray[i] == null) {
        _objectArray[i] = o;
        _objectUsed[i] = false;
        _available.release();
        return;
      }
    }
    throw new IllegalArgumentException("Max size of pool exceeded.");
  }

  protected synchronized Object getNextObject() {
    for (int i = 0; i < _size; i++) {
      if (!_objectUsed[i]) {
        _objectUsed[i] = true;
        return _objectArray[i];
      }
    }
    return null;
  }

  protected synchronized boolean returnObjectToPool(Object o) {
    for (int i = 0; i < _size; i++) {
    	// Matches by reference, not equals, so an object that was never loaded returns false and
    	// adds no permit.
    	if (o == _objectArray[i]) {
    		_objectUsed[i] = false; 
    		return true;
    	}
    }
    return false;
  }
}
