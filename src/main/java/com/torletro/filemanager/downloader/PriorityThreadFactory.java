/*
 * Creates pool worker threads at the lowest priority, so downloads give way to other threads.
 */
package com.torletro.filemanager.downloader;

import java.util.concurrent.ThreadFactory;

class PriorityThreadFactory implements ThreadFactory {
	final PausableThreadPool pool;
	final BoxDownloadManager manager;
	
	PriorityThreadFactory(PausableThreadPool pool, BoxDownloadManager manager){
		this.pool = pool;
		this.manager = manager;
	}
	
	@Override
	public Thread newThread(Runnable r) {
		Thread t = new Thread(r);
		t.setPriority(Thread.MIN_PRIORITY);
		return t;
	}
}
