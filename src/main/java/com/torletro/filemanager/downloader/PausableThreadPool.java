/*
 * A thread pool whose workers wait before each task while paused, and which records the worker of
 * the latest task so a cancel can reach it. pause and resume change a flag under a lock, and
 * resume wakes every waiting worker.
 */
package com.torletro.filemanager.downloader;

import com.torletro.filemanager.widget.PausableThreadPoolExecutor;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

class PausableThreadPool extends PausableThreadPoolExecutor {
	private boolean paused;
	private ReentrantLock pauseLock = new ReentrantLock();
	private Condition resumed = pauseLock.newCondition();	
	private volatile Thread currentThread = null;
	
	final BoxDownloadManager manager;
	
	public PausableThreadPool(BoxDownloadManager manager, int corePoolSize, int maximumPoolSize,
			long keepAliveTime, TimeUnit unit, BlockingQueue workQueue){
		super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue);
		this.manager = manager;
		setThreadFactory(new PriorityThreadFactory(this, manager));
	}
	
	@Override
	public void pause() { 
		pauseLock.lock();
		try {
			paused = true;
		} finally {
			pauseLock.unlock();
		}
	}
	
	@Override
	public void resume() {
		pauseLock.lock();
		try {
			paused = false;
			resumed.signalAll();
		} finally {
			pauseLock.unlock();
		}
	}
	
	@Override
	protected void beforeExecute(Thread t, Runnable r) {
		currentThread = t;
		// Each submitted Runnable must be a Thread, because of this cast; its name is copied to
		// the worker.
		t.setName(((Thread)r).getName());
		super.beforeExecute(t, r);
		pauseLock.lock();
		try {
			while (paused)
				resumed.await();
		} catch (InterruptedException ie) {
			// Restores the interrupt flag so the task sees it, for example a folder walk that
			// stops when interrupted.
			t.interrupt();
		} finally {
			pauseLock.unlock();
		}		
	}
	
	// Return the worker thread of current performing task.
	public Thread getCurrentThread(){
		return currentThread;
	}
}
