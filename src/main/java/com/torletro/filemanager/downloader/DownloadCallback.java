/*
 * Handles the Box library callbacks for one file of a Box ticket and turns them into ticket status
 * and progress. Bytes of files already finished are kept in the manager's completedBytes, so
 * progress and completion are measured against the ticket's total size. Each final outcome (done,
 * failed, cancelled) resets that counter to zero. A finished file is moved from its temporary file
 * to a unique name in the target folder.
 */
package com.torletro.filemanager.downloader;

import android.util.Log;

import com.torletro.filemanager.Util.CopyMode;
import com.torletro.filemanager.Util.FileUtils;

import java.io.IOException;

class DownloadCallback implements com.box.androidlib.c.a {
	final BoxDownloadManager manager;
	final DownloadTask task;
	final java.io.File tempFile;
	final long totalSize;
	final int taskId;
	
	DownloadCallback(BoxDownloadManager manager, DownloadTask task, java.io.File tempFile, long totalSize, int taskId){
		this.manager = manager;
		this.task = task;
		this.tempFile = tempFile;
		this.totalSize = totalSize;
		this.taskId = taskId;
	}
	
	/**
	 * Replaces slashes with underscores and turns a bare "." or ".." into "_" or "__", so the name
	 * stays inside the target folder; null stays null.
	 */
	private static String localName(String name) {
		if (name == null) return null;
		String base = name.replace('/', '_');
		if (base.equals(".") || base.equals("..")) {
			return base.replace('.', '_');
		}
		return base;
	}
	
	/**
	 * downloadedBytes counts only this file, so it is added to completedBytes. Example: 300 bytes
	 * from earlier files plus 50 now reports 350 of totalSize.
	 */
	@Override
	public void a(long downloadedBytes) {
		if (manager.listener != null) {
			manager.listener.onTaskStatus(taskId, 101);
			manager.listener.onTaskProgress(taskId, manager.completedBytes + downloadedBytes, totalSize);
		}
	}
	
	@Override
	public void a(IOException e) {
		manager.completedBytes = 0;
		if (manager.listener != null)
			manager.listener.onTaskStatus(taskId, -101);
		tempFile.delete();
		e.printStackTrace();
	}
	
	@Override
	public void a(String message) {
		if (message.equals("download_ok")) {
			// Move into place under the original file name
			String newFileName = FileUtils.uniqueFileName(task.path, localName(task.item.getName()), CopyMode.DOWNLOAD);
			if (!tempFile.renameTo(new java.io.File(task.path, newFileName))) {
				// A file that can't be moved into place fails like a broken download.
				a(new IOException("Cannot move " + tempFile + " to " + task.path));
				return;
			}

			// Adds the item's full size rather than its streamed bytes, so the sum is measured on
			// the same scale as totalSize.
			manager.completedBytes += task.item.getSize();
			Log.d(BoxDownloadManager.TAG, "Download finished: " + task.item.getName() + ", path: " + tempFile.getAbsolutePath() + ", " + manager.completedBytes + "/" + totalSize);
			if (manager.listener != null) {
				if(manager.completedBytes < totalSize) {
					manager.listener.onTaskProgress(taskId, manager.completedBytes, totalSize);
				}
				else {
					// All downloads are finished
					Log.d(BoxDownloadManager.TAG, "Download complete");
					manager.listener.onTaskStatus(taskId, 102);						
					manager.completedBytes = 0;
				}
			}
		} else if (message.equals("download_cancelled")) {
			Log.i(BoxDownloadManager.TAG, "Download canceled");
			manager.completedBytes = 0;
			tempFile.delete();
			if (manager.listener != null) {
				manager.listener.onTaskStatus(taskId, -100);
			}
		}
	}
}
