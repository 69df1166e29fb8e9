/*
 * Turns each download request into a DriveDownloadTask stored under its ticket. It checks free
 * cache space against the total size, then runs the task on the single download thread.
 * startDownload registers the task first. A folder request goes through FolderExpandTask, while a
 * single file goes straight to downloadFiles. The tasks map is shared by both paths and by cancel,
 * removeTask and cancelAll. The callback listener, when set, hears of a ticket dropped for lack of
 * space and of each batch that starts.
 */
package com.torletro.filemanager.downloader;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.util.SparseArray;

import com.torletro.filemanager.HPF130219_01.R;
import com.torletro.filemanager.Util.FileUtils;
import com.torletro.filemanager.browse.FileKind;
import com.google.api.services.drive.Drive;

import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Keeps one DriveDownloadTask per ticket. File downloads run one at a time on a single
 * low-priority thread. Folder expansion runs on its own single thread, which is created on the
 * first folder request.
 */
public class DriveDownloadManager extends BaseTaskManager {

    private static final String TAG = DriveDownloadManager.class.getSimpleName();
    private Context context;
    /**
     * Keyed by ticket. Entries leave only through removeTask, the space check in downloadFiles, or
     * cancelAll.
     */
    private SparseArray<DriveDownloadTask> tasks = new SparseArray<DriveDownloadTask>();
    private ExecutorService downloadExecutor;
    /**
     * Null until the first folder request, which is why cancelAll checks it before shutting it
     * down.
     */
    private ExecutorService folderExecutor;
    /**
     * Package-visible and may be null; every use here checks it first.
     */
    TaskListener callback = null;

    public DriveDownloadManager(Context context) {
        super();
        this.context = context;
        // With one thread, downloads from different tickets run in the order they were submitted,
        // never in parallel.
        downloadExecutor = Executors.newFixedThreadPool(1, new LowPriorityThreadFactory(this));
    }

    /**
     * For a service that is going: cancels every ticket, silences its reports and stops both
     * executors, so nothing runs on or calls back.
     */
    public void cancelAll() {
        if (tasks != null) {
            for (int i = 0; i < tasks.size(); i++) {
                tasks.valueAt(i).setListener(null);
                tasks.valueAt(i).cancel(true);
            }
            tasks.clear();
        }
        callback = null;
        // shutdownNow interrupts running work and discards queued work. downloadExecutor is
        // created only in the constructor, so it stays shut down from here on.
        downloadExecutor.shutdownNow();
        if (folderExecutor != null)
            folderExecutor.shutdownNow();
    }

    public void cancel(int ticket) {
        // An unknown ticket, such as one already removed, only logs a warning.
        DriveDownloadTask downloadTask = tasks.get(ticket);
        if (downloadTask != null) {
            // Passing false does not interrupt a running download; the task must notice the
            // cancellation itself.
            downloadTask.cancel(false);
        } else {
            Log.w(TAG, "cancel failed, ticket = " + ticket);
        }
    }

    public void startDownload(int ticket, DownloadTask downloader, Drive service) {
        // The task is created even for a folder, before its file list exists; the files are passed
        // in only when it is executed.
        DriveDownloadTask download = new DriveDownloadTask(context, ticket, service);
        download.setListener(new ProgressForwarder(this));
        // Registered before any folder listing, so the ticket can be cancelled or removed while
        // the listing runs. downloadFiles later looks the task up by this ticket.
        tasks.put(ticket, download);

        // A folder is first expanded into a flat list of files on a background thread; that list
        // comes back through downloadFiles.
        if (downloader.item.getKind() == FileKind.Folder) {
            if (folderExecutor == null)
                folderExecutor = Executors.newFixedThreadPool(1, new LowPriorityThreadFactory(this));
            // The folder executor has one thread, so listings from different tickets run one after
            // another.
            new FolderExpandTask(this, ticket, service).executeOnExecutor(folderExecutor, downloader);
        } else {
            ArrayList<DownloadTask> d = new ArrayList<DownloadTask>();
            d.add(downloader);
            downloadFiles(ticket, d);
        }
    }

    public void downloadFiles(int ticket, ArrayList<DownloadTask> downloaders) {
        // The whole batch is checked at once, so it either starts whole or not at all. For
        // example, 2.5 GB of files against 2 GB free drops the ticket.
        long fileSizes = FileUtils.sumFileSizes(downloaders);
        double availableStorageGb = FileUtils.getAvailableStorageGb(FileUtils.getExternalCacheFile(context, "").getAbsolutePath());
        // Casting to long before multiplying avoids int overflow. For example, 3 GB gives 3 *
        // 1024^3 = 3,221,225,472 bytes, which is larger than Integer.MAX_VALUE.
        long availableStorageByte = (long) (availableStorageGb * 1024L * 1024L * 1024L);
        if (fileSizes > availableStorageByte) {
            // If there is not enough space, the ticket is dropped and the listener is told. The
            // error text goes out as a string resource id in the broadcast.
            tasks.remove(ticket);
            if (callback != null) {
                callback.removeTask(ticket);
            }
            Intent mIntent = new Intent("error_cannot_download");
            mIntent.putExtra("error_message", R.string.Insufficient_storage_space_Please_delete_some_files_to_make_space_and_then_try_again);
            context.sendBroadcast(mIntent);
        } else {
            if (callback != null) {
                // The time is stamped when the task is queued, even if the single download thread
                // is still busy with an earlier ticket.
                callback.setLastUpdateTime(new Date().getTime());
            }
            // The task can be gone if the ticket was cancelled or removed while its folder was
            // being listed. In that case nothing starts.
            DriveDownloadTask download = tasks.get(ticket);
            if (download != null) {
                download.executeOnExecutor(downloadExecutor, downloaders);
            } else {
                Log.w(TAG, "Can't find download task, ticket = " + ticket);
            }
        }

    }

    public void setCallback(TaskListener callback) {
        this.callback = callback;
    }

    public int getTaskCount() {
        return tasks != null ? tasks.size() : 0;
    }

    public void removeTask(int ticket) {
        if (tasks != null)
            tasks.remove(ticket);
    }

}
