/*
 * Worker-thread body: runs the task's operation, then clears its worker field so start accepts
 * another run.
 */
package com.torletro.filemanager.browse;

class FileOperationRunnable implements Runnable {
    final FileOperationTask owner;
    FileOperationRunnable(FileOperationTask o) { this.owner = o; }

    @Override
    public void run() {
        owner.execute();
        owner.worker= null;
    }
}
