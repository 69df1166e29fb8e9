package com.torletro.filemanager.downloader;

/**
 * Declares nothing. BoxDownloadManager and DriveDownloadManager extend it.
 */
public abstract class BaseTaskManager {
}
