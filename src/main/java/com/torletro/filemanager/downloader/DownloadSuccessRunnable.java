/*
 * Passes the Box download result's message, such as "download_ok", to the file's callback on the
 * manager's handler.
 */
package com.torletro.filemanager.downloader;

class DownloadSuccessRunnable implements Runnable {
	final FileDownloadThread thread;
	final com.box.androidlib.d.c result;
	
	DownloadSuccessRunnable(FileDownloadThread thread, com.box.androidlib.d.c result){
		this.thread = thread;
		this.result = result;
	}
	
	public void run() {
		thread.listener.a(result.b());	
	}
}
