package com.torletro.filemanager.downloader;

import java.util.concurrent.ThreadFactory;

/**
 * Creates background threads with the lowest thread priority.
 */
class LowPriorityThreadFactory implements ThreadFactory {
    final DriveDownloadManager owner;

    LowPriorityThreadFactory(DriveDownloadManager owner) {
        this.owner = owner;
    }

    /**
     * Every pool thread gets MIN_PRIORITY, so downloads and folder listing yield the CPU to the UI
     * thread.
     */
    @Override
    public Thread newThread(Runnable r) {
        final Thread thread = new Thread(r);
        // lower priority than UI Thread
        thread.setPriority(Thread.MIN_PRIORITY);
        return thread;
    }

}
