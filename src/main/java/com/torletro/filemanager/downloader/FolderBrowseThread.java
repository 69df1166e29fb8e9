/*
 * Walks a Box folder tree breadth-first on a worker thread. It creates a local folder for each
 * remote folder and collects every file as a DownloadTask aimed at its new local folder.
 * Subfolders are queued and files are gathered. The finished list, or null after a listing
 * failure, is posted to the manager's handler for BrowseResultRunnable to start.
 */
package com.torletro.filemanager.downloader;

import com.torletro.filemanager.Util.CopyMode;
import com.torletro.filemanager.Util.FileUtils;
import com.torletro.filemanager.browse.BoxFileItem;
import com.torletro.filemanager.browse.FileKind;

import java.io.IOException;
import java.util.ArrayList;

class FolderBrowseThread extends Thread {
	final BoxDownloadManager manager;
	final DownloadTask task;
	final int taskId;
	
	FolderBrowseThread(BoxDownloadManager manager, DownloadTask task, int taskId){
		this.manager = manager;
		this.task = task;
		this.taskId = taskId;
	}
	
	public void run() {
        ArrayList<DownloadTask> downloadItems = new ArrayList<DownloadTask>();
        ArrayList<DownloadTask> folderItems = new ArrayList<DownloadTask>();
        folderItems.add(task);
        
		// A cancel interrupts the worker, which ends the walk.
		while(folderItems.size() > 0 && !currentThread().isInterrupted()) {
			DownloadTask folderTask = folderItems.remove(0);
			
			// Children's paths use the name returned here, so the local tree follows any renaming
			// that avoids an existing folder.
			String folderName = FileUtils.uniqueFileName(folderTask.path, localName(folderTask.item.getName()), CopyMode.DOWNLOAD);
			java.io.File localFolder = new java.io.File(folderTask.path, folderName);
			localFolder.mkdirs();
			
			try {
				com.box.androidlib.a.b boxFolder = com.box.androidlib.k.a("YOUR_BOX_API_KEY").a(
						manager.authToken, Long.valueOf(folderTask.item.getPath()), new String[]{"onelevel", "show_path_ids", "show_path_names"}).a();
				
				for(com.box.androidlib.a.b child : boxFolder.h()) {
					DownloadTask childTask = new DownloadTask(new BoxFileItem(child, FileKind.Folder), folderTask.path + "/" + folderName);
					folderItems.add(childTask);
				}
				for(com.box.androidlib.a.a child : boxFolder.g()) {
					DownloadTask childTask = new DownloadTask(new BoxFileItem(child, FileKind.File), folderTask.path + "/" + folderName);
					downloadItems.add(childTask);
				}
			} catch (NumberFormatException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
				// A folder that can't be listed fails the whole ticket: no list is handed on.
				downloadItems = null;
				break;
			}
		}

		manager.handler.post(new BrowseResultRunnable(this, downloadItems));
	}
	
	/**
	 * Replaces slashes so a folder name stays one path segment, and turns a bare "." or ".." into
	 * underscores.
	 */
	private static String localName(String name) {
		if (name == null) return null;
		String base = name.replace('/', '_');
		if (base.equals(".") || base.equals("..")) {
			return base.replace('.', '_');
		}
		return base;
	}
}
