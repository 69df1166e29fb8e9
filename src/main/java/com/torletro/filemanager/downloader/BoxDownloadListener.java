/*
 * Forwards Box manager callbacks into DownloadService, which turns statuses and progress into
 * broadcasts. removeTask drops the ticket, so it no longer counts in the notification totals.
 */
package com.torletro.filemanager.downloader;

class BoxDownloadListener implements TaskListener{
	final DownloadService service;
	
	BoxDownloadListener(DownloadService service){
		this.service = service;
	}
	
	public void removeTask(int ticket) {
		service.tasks.remove(ticket);
        service.refreshNotification();
	}
	
	@Override
    public void onTaskStatus(int ticket, int status) {
        service.broadcastStatus(ticket, status);
    }

    @Override
    public void onTaskProgress(int ticket, long downloadedSize, long fileSize) {
        service.broadcastProgress(ticket, downloadedSize, fileSize);
    }

    @Override
    public void setLastUpdateTime(Long lastUpdateTime) {
        // Sets the service's progress clock, so its one-second broadcast window starts from this
        // value.
        service.lastUpdateTime = lastUpdateTime;
    }
}
