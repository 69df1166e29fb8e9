/*
 * Extends ThreadPoolExecutor with a pause flag guarded by a single lock. pause and resume set or
 * clear the flag under that lock. Before each task, every worker checks the flag and blocks on the
 * condition while it is set. A task that is already running is never stopped by pause; it only
 * holds back the tasks that come after it.
 */
package com.torletro.filemanager.widget;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Thread pool whose workers wait before each task while the pool is paused. Tasks submitted
 * meanwhile stay queued until resume.
 */
public class PausableThreadPoolExecutor extends ThreadPoolExecutor {
    private boolean paused;
    private final ReentrantLock pauseLock = new ReentrantLock();
    private final Condition unpaused = pauseLock.newCondition();

    public PausableThreadPoolExecutor(int corePoolSize, int maximumPoolSize, long keepAliveTime,
            TimeUnit unit, BlockingQueue<Runnable> workQueue) {
        super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue);
    }

    @Override
    protected void beforeExecute(Thread t, Runnable r) {
        super.beforeExecute(t, r);
        pauseLock.lock();
        try {
            // This is a loop rather than an if, so a spurious wakeup, or a pause set again before
            // this worker retakes the lock, sends the worker back to waiting.
            while (paused) {
                unpaused.await();
            }
        } catch (InterruptedException ie) {
            // Puts back the interrupt status that the await cleared. beforeExecute then returns
            // normally, so the task runs without waiting for resume.
            t.interrupt();
        } finally {
            pauseLock.unlock();
        }
    }

    public void pause() {
        pauseLock.lock();
        try {
            paused = true;
        } finally {
            pauseLock.unlock();
        }
    }

    public void resume() {
        pauseLock.lock();
        try {
            paused = false;
            // signalAll wakes every waiting worker, because all of them are held back by the same
            // flag.
            unpaused.signalAll();
        } finally {
            pauseLock.unlock();
        }
    }
}
