/*
 * One item to download and the local folder it goes into. status starts at 100, and progress is a
 * percentage, or 101 when the size is unknown.
 */
package com.torletro.filemanager.downloader;

import com.torletro.filemanager.browse.FileItem;

/** Represents a task for downloading files.   */
public class DownloadTask {
	public FileItem item;
	public String path;
	public String name;
	public int progress;
	public int status;
	
	public DownloadTask(FileItem item, String path) {
		this.item = item;
		this.path = path;
		this.name = item.getName();
		this.status = 100;
	}
}
