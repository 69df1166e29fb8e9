/*
 * Callbacks from DriveDownloadTask for a ticket's status and byte progress.
 */
package com.torletro.filemanager.downloader;

public interface DownloadProgressListener {
    public void onStatusChanged(int ticket, int status);
	public void onProgress(int ticket, long downloadedSize, long totalSize);
}
