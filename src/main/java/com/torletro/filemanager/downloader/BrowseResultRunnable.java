package com.torletro.filemanager.downloader;

import java.util.ArrayList;

/**
 * Starts the files collected by a folder walk, unless the ticket was cancelled meanwhile.
 */
class BrowseResultRunnable implements Runnable {
	final FolderBrowseThread thread;
	final ArrayList items;
	
	BrowseResultRunnable(FolderBrowseThread thread, ArrayList items){
		this.thread = thread;
		this.items = items;
	}
	
	public void run() {
		if(thread.manager.cancelled.get(thread.taskId)) {
			return;
		}
		
		thread.manager.startDownloads(thread.taskId, items);
	}
}
