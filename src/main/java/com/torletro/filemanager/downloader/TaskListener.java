/*
 * Callbacks a download manager uses to report a ticket's status and progress, to drop the ticket,
 * or to reset progress timing.
 */
package com.torletro.filemanager.downloader;

public interface TaskListener {
	public void removeTask(int ticket);
	public void onTaskStatus(int ticket, int status);
	public void onTaskProgress(int ticket, long downloadedSize, long fileSize);
	public void setLastUpdateTime(Long lastUpdateTime);
}
