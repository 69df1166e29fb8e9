/*
 * Downloads one Box file into a local file on its own thread and passes the callback to the
 * library for progress. The outcome, either a result or an IOException, is posted to the manager's
 * handler, so the callback's final steps run there and not on this thread.
 */
package com.torletro.filemanager.downloader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

class FileDownloadThread extends Thread {
	final BoxDownloadManager manager;
	final DownloadTask task;
	final File file;
	final com.box.androidlib.c.a listener;
	
	FileDownloadThread(BoxDownloadManager manager, DownloadTask task, File file, com.box.androidlib.c.a listener){
		this.manager = manager;
		this.task = task;
		this.file = file;
		this.listener = listener;
	}
	
    public void run() {
    	try {
    		com.box.androidlib.d.c response = com.box.androidlib.k.a("YOUR_BOX_API_KEY").a(
    				manager.authToken, Long.valueOf(task.item.getPath()), new FileOutputStream(file), null, listener, manager.handler);
    		manager.handler.post(new DownloadSuccessRunnable(this, response));
		} catch (IOException e) {
			manager.handler.post(new DownloadErrorRunnable(this, e));
		}
    }
}
