/*
 * Hands a Box download IOException to the file's callback on the manager's handler thread.
 */
package com.torletro.filemanager.downloader;

import java.io.IOException;

class DownloadErrorRunnable implements Runnable {
	final FileDownloadThread thread;
	final IOException error;
	
	DownloadErrorRunnable(FileDownloadThread thread, IOException error){
		this.thread = thread;
		this.error = error;
	}
	
	public void run() {
		thread.listener.a(error);
	}
}
