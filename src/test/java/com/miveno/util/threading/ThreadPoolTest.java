/*
 * Checks that ThreadPool workers run tasks, come back for reuse, and survive failures and
 * interrupts, and that ObjectPool and Queue keep their size limits.
 */
package com.miveno.util.threading;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class ThreadPoolTest {

	@Test
	public void workersRunTasksAndReturnToPool() throws Exception {
		ThreadPool pool = new ThreadPool( 2 );
		CountDownLatch done = new CountDownLatch( 5 );
		// Five tasks go to two workers, so the pool must hand workers out again after each
		// finishes a task.
		for ( int i = 0; i < 5; i++ ) {
			pool.getWorker().setTask( done::countDown );
		}
		assertTrue( done.await( 10, TimeUnit.SECONDS ) );
	}

	@Test( timeout = 10000 )
	public void failingOrInterruptedWorkerStaysInPool() throws Exception {
		ThreadPool pool = new ThreadPool( 1 );
		WorkerThread worker = pool.getWorker();
		List<Throwable> reported = new ArrayList<Throwable>();
		worker.setUncaughtExceptionHandler( ( t, e ) -> reported.add( e ) );
		worker.setTask( () -> { throw new IllegalStateException( "task failed" ); } );
		// With one worker, asking again returns the same thread after its task threw, and the
		// throw reached the handler.
		assertSame( worker, pool.getWorker() );
		assertEquals( "task failed", reported.get( 0 ).getMessage() );
		worker.interrupt();
		worker.join( 500 );
		// An interrupt must not end the worker; it stays alive and takes the next task.
		assertTrue( worker.isAlive() );
		CountDownLatch done = new CountDownLatch( 1 );
		worker.setTask( done::countDown );
		assertTrue( done.await( 5, TimeUnit.SECONDS ) );
	}

	@Test
	public void stoppedWorkerIsNotHandedOutAgain() throws Exception {
		ThreadPool pool = new ThreadPool( 2 );
		WorkerThread first = pool.getWorker();
		// The task stops its own worker; the pool must then hand out a live one.
		first.setTask( first::stopWork );
		first.join( 5000 );
		assertTrue( pool.getWorker().isAlive() );
	}

	@Test
	public void objectPoolRules() throws Exception {
		try {
			new ObjectPool( 0 );
			fail( "a pool of size 0 was made" );
		} catch ( IllegalArgumentException expected ) {
		}
		ObjectPool pool = new ObjectPool( 1 );
		String own = "own";
		pool.loadObject( own );
		try {
			pool.loadObject( "second" );
			fail( "a full pool took an object" );
		} catch ( IllegalArgumentException expected ) {
		}
		assertSame( own, pool.getObject() );
		// An equal but different String is not taken back, so the pool stays empty until the very
		// same object returns.
		pool.returnObject( new String( "own" ) );
		assertNull( pool.getNextObject() );
		pool.returnObject( own );
		assertSame( own, pool.getObject() );
	}

	@Test
	public void queueIsBounded() {
		Queue q = new Queue( 1 );
		assertNull( q.dequeueObject( false ) );
		q.queueObject( "a" );
		try {
			q.queueObject( "b" );
			fail( "a full queue took an object" );
		} catch ( IllegalArgumentException expected ) {
		}
		assertEquals( "a", q.dequeueObject( false ) );
		Thread.currentThread().interrupt();
		// With the interrupt flag set, a blocking dequeue gives null and leaves the flag set;
		// Thread.interrupted then clears it for later tests.
		assertNull( q.dequeueObject() );
		assertTrue( Thread.interrupted() );
	}

}
