package com.torletro.filemanager.downloader;

import java.util.ArrayList;

/**
 * Starts the files collected by a folder walk, unless the ticket was cancelled meanwhile or the
 * service has let go of its tickets. A walk that could not list a folder hands on no list, and the
 * ticket fails.
 */
class BrowseResultRunnable implements Runnable {
	final FolderBrowseThread thread;
	final ArrayList items;
	
	BrowseResultRunnable(FolderBrowseThread thread, ArrayList items){
		this.thread = thread;
		this.items = items;
	}
	
	public void run() {
		if(!Boolean.FALSE.equals(thread.manager.cancelled.get(thread.taskId))) {
			return;
		}
		if(items == null) {
			thread.manager.listener.onTaskStatus(thread.taskId, -101);
			return;
		}
		
		thread.manager.startDownloads(thread.taskId, items);
	}
}
