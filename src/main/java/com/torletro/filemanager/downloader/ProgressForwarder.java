/*
 * Passes each status change and progress report of a download task, with its task id, straight on
 * to the callback held by the DriveDownloadManager it was built with.
 */
package com.torletro.filemanager.downloader;

class ProgressForwarder implements DownloadProgressListener {
    final DriveDownloadManager manager;

    ProgressForwarder(DriveDownloadManager manager) {
        this.manager = manager;
    }

    @Override
    public void onStatusChanged(int taskId, int status) {
        manager.callback.onTaskStatus(taskId, status);
    }

    @Override
    public void onProgress(int taskId, long downloadedSize, long totalSize) {
        manager.callback.onTaskProgress(taskId, downloadedSize, totalSize);
    }

}
