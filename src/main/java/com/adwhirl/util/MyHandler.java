/*
 * Runs Runnables after a delay on an Android Handler, and lets the countdown be paused and
 * resumed. Tasks wait in a priority queue ordered by their absolute start time on the uptime
 * clock. Each post re-arms one dutyRunnable on the OS handler for the earliest start time. When
 * dutyRunnable fires it either runs one due task and reposts itself at once, or waits for the next
 * start time; it stops when the handler is paused or the queue is empty.
 */
package com.adwhirl.util;

import android.os.Handler;
import android.os.SystemClock;

import com.adwhirl.adapters.AdapterLog;

import java.util.Comparator;
import java.util.Iterator;
import java.util.PriorityQueue;

public class MyHandler {

	private String TAG = "MyHandler";
	private final PriorityQueue<DelayedRunnable> orderedRunnables;
	private boolean isPaused;
	private final Handler osHandler;
	/**
	 * True from the moment dutyRunnable is posted until it finds nothing to do.
	 */
	private boolean isOnDuty;
	/**
	 * Uptime at the latest pause(); postDelayed and resume read it.
	 */
	private long timePaused;
	
	public MyHandler() {
		orderedRunnables = new PriorityQueue<DelayedRunnable>(10, new DelayedRunnableComparator());
		isPaused = false;
		osHandler = new Handler();
		isOnDuty = false;
	}
	
	public synchronized void postDelayed(Runnable runnable, long delayMillis) {
		AdapterLog.d(TAG,"Storing delayed task to queue, delay = "+delayMillis);
		// A task posted while paused is dated from the pause, so after resume() its delay runs in full.
		Long timeToStart = (isPaused ? timePaused : SystemClock.uptimeMillis()) + delayMillis;
		synchronized(orderedRunnables) {
			orderedRunnables.add(new DelayedRunnable(runnable, timeToStart));
			ensureOnDuty();
			AdapterLog.d(TAG,"Delayed task stored");	
		}
	}
	
	public synchronized void post(Runnable runnable) {
		postDelayed(runnable, 0);
	}
	
	/**
	 * Entries are matched by identity against the wrapped runnable, and every match is removed;
	 * null clears the whole queue. The posted dutyRunnable is left in place and later finds the
	 * queue empty.
	 */
	public synchronized void removeCallbacks(Runnable runnable) {
		AdapterLog.d(TAG,"MyHandler.RemoveCallbacks()");
		synchronized(orderedRunnables) {
			if(runnable != null) {
				Iterator<DelayedRunnable> iterator = orderedRunnables.iterator();
				DelayedRunnable currRunnable; 
				while(iterator.hasNext()) {
					currRunnable = iterator.next();
					if(currRunnable.userRunnable == runnable) {
						iterator.remove();
					}
				}
			}
			else {
				orderedRunnables.clear();
			}
		}
	}

	public synchronized void pause() {
		AdapterLog.d(TAG,"MyHandler.pause()");
		if(isPaused) {
			AdapterLog.e(TAG,"MyHandler.pause() was called in Paused State. Check logic");
		    return;
		}
		isPaused = true;
		timePaused = SystemClock.uptimeMillis();
	}
	
	public synchronized void resume() {
		AdapterLog.d(TAG,"MyHandler.resume()");
		if(!isPaused) {
			AdapterLog.e(TAG,"MyHandler.resume() was called but the handler is not paused. Check logic");
			return; 
		}
		// Example: paused at 1000, resumed at 1500, so a task due at 1200 moves to 1700 and keeps
		// its remaining 200 ms.
		Long delayDiff = SystemClock.uptimeMillis() - timePaused;
		if(delayDiff < 0) {
			throw new AssertionError("MyHandler turned back time...");
		}
		synchronized(orderedRunnables) {
			if(!orderedRunnables.isEmpty()) {
				if(delayDiff > 0) {
					DelayedRunnable currRunnable;
					Iterator<DelayedRunnable> iterator = orderedRunnables.iterator();
					while(iterator.hasNext()) {
						currRunnable = iterator.next();
						// Changing keys inside the PriorityQueue is allowed here only because
						// every entry shifts by the same amount, so the order stays the same.
						currRunnable.timeToStart += delayDiff;
					}
				}
				ensureOnDuty();
			}
		}
		isPaused = false;
	}
	
	private long getMinimumIdleTime() {
		// The caller must ensure the queue is non-empty. An overdue task gives a negative value,
		// which is clamped to 0.
		long minimumIdleTime = orderedRunnables.peek().timeToStart - SystemClock.uptimeMillis();
		AdapterLog.d(TAG,"getMinimumIdleTime(): " + minimumIdleTime);
		return (minimumIdleTime <= 0 ? 0 : minimumIdleTime);
	}
	
	private class DelayedRunnable {
		Runnable userRunnable;
		long timeToStart;
		
		DelayedRunnable(Runnable userRunnable, long timeToStart) {
			this.userRunnable = userRunnable;
			this.timeToStart = timeToStart;
		}
	}
	
	private class DelayedRunnableComparator implements Comparator<DelayedRunnable> {
		@Override
		public int compare(DelayedRunnable lhs, DelayedRunnable rhs) {
			return (int)(lhs.timeToStart - rhs.timeToStart);
		}
	}
	
	private synchronized void ensureOnDuty() {
		isOnDuty = true;
		// Removing first keeps a single pending dutyRunnable, now timed for the new earliest task.
		osHandler.removeCallbacks(dutyRunnable);
		osHandler.postDelayed(dutyRunnable, getMinimumIdleTime());	
	}
	
	private final Runnable dutyRunnable = new Runnable() {
		@Override
		public void run() {
			if(!isOnDuty) {
				/*This assert should never be thrown, as dutyRunnable is ensured to run only when isOnDuty is true.*/
				throw new AssertionError("MyHandler invalid runnable state");
			}
			// Returns without rescheduling; resume() re-arms the runnable.
			if(isPaused) {
				AdapterLog.d(TAG,"Still in pause");
				isOnDuty = false;
				return;
			}
			DelayedRunnable delayedRunnable = null;
			synchronized(orderedRunnables) {
				if(orderedRunnables.isEmpty()) {
					AdapterLog.d(TAG,"Tasks list is empty");
					isOnDuty = false;
					return;
				}
				long minimumIdleTime = getMinimumIdleTime();
				if(minimumIdleTime == 0) {
					AdapterLog.d(TAG,"Executing runnable");
					delayedRunnable = orderedRunnables.poll();
					// Reposting at once lets several due tasks run in successive handler turns.
					osHandler.post(dutyRunnable);
				}
				else {
					AdapterLog.d(TAG,"Runnable scheduled to run in " + minimumIdleTime);
					osHandler.postDelayed(dutyRunnable, minimumIdleTime);
				}
			}
			// The task runs after the queue lock is released.
			if(delayedRunnable != null) {
				delayedRunnable.userRunnable.run();
			}
		}
	};
	
}
