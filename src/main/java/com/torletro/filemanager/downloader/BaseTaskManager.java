package com.torletro.filemanager.downloader;

/**
 * Declares nothing. DownloadManager extends it.
 */
public abstract class BaseTaskManager {
}
