package com.torletro.filemanager.downloader;

/**
 * Routes DriveDownloadManager callbacks into the service. removeTask drops the ticket, so it no longer
 * counts in totals.
 */
class DriveDownloadListener implements TaskListener {
	final DownloadService service;
	
	DriveDownloadListener(DownloadService service){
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
        service.lastUpdateTime = lastUpdateTime;
    }
}
