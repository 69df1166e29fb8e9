/*
 * Tickets are increasing integers from nextTaskId, each mapped to a DownloadTask in tasks. The
 * managers report back through listeners, which call broadcastStatus and broadcastProgress. The
 * statuses used are 100 pending, 101 downloading, 102 done, -100 cancelled and -101 failed. The
 * notification is rebuilt on each status change from the count of tickets the managers still hold.
 * onCreate must run before any enqueue, because it creates both managers.
 */
package com.torletro.filemanager.downloader;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.SparseArray;

import com.torletro.filemanager.HPF130219_01.R;
import com.google.api.services.drive.Drive;

import java.util.Date;

/**
 * Bound service that holds every download ticket. It sends Drive tickets to DriveDownloadManager and
 * Box tickets to BoxDownloadManager, and reports their state in one notification and in broadcasts.
 */
public class DownloadService extends Service {
	private static final String TAG = DownloadService.class.getSimpleName();  
	
	/**
	 * Holds tickets until a listener's removeTask drops them; finished tickets stay, so
	 * refreshNotification can count successes and failures.
	 */
	SparseArray<DownloadTask> tasks;
	private DriveDownloadManager driveManager;
	private BoxDownloadManager boxManager;
	private int nextTaskId;
	private DownloadNotifier notifier;  
	/**
	 * Time in milliseconds of the last progress broadcast; each registration and the listeners
	 * reset it.
	 */
	Long lastUpdateTime;
	
	private final IBinder binder = new DownloadServiceBinder(this);
	
	public DownloadService(){
		nextTaskId = 0;
		tasks = new SparseArray<DownloadTask>();
	}	
	
	private void setTaskStatus(int ticket, int status) {
		// Remove task from both managers unless it is pending (100) or downloading (101)
		if(status != 100 && status != 101) {
			driveManager.removeTask(ticket);
			boxManager.removeQueuedTask(ticket);			
		}
		
		// Set task status
		tasks.get(ticket).status = status;
		refreshNotification();
	}
	
	private void updateProgress(int ticket, long downloadedSize, long fileSize) {
		// Set task progress, 101 means indeterminate
		DownloadTask downloadTask = tasks.get(ticket);
		// Example: 50 of 200 bytes gives 25. A size of zero or less gives 101, which shows as an
		// indeterminate bar. The multiply is done in long, so large files don't overflow before
		// the division.
		if (fileSize <= 0) {
			downloadTask.progress = 101;
		} else {
			downloadTask.progress = (int)(downloadedSize*100 / fileSize);
		}
		notifier.updateProgress(downloadTask.progress);
	}
	
	private void registerTask(int ticket, DownloadTask task) {
		// Add task to list
		tasks.put(ticket, task);
		// Each new ticket replaces the notifier with a fresh one starting at 0 percent, and
		// restarts the progress clock.
		notifier = new DownloadNotifier(getApplicationContext());
		notifier.updateProgress(0);
		refreshNotification();
		lastUpdateTime = new Date().getTime();	
	}
	
	// Download status is received
	final void broadcastStatus(int ticket, int status) {
		setTaskStatus(ticket, status);
		Intent broadcastIntent = new Intent("status_update");
		broadcastIntent.putExtra("task_ticket", ticket);
		broadcastIntent.putExtra("task_status", status);
		sendBroadcast(broadcastIntent);
	}
	
	// Download progress is received
	final void broadcastProgress(int ticket, long downloadedSize, long fileSize) {
		Long currentTime = new Date().getTime();
		// Allows at most one broadcast per second, but always lets through the chunk where
		// downloaded reaches the size.
		if(downloadedSize >= fileSize || (currentTime - lastUpdateTime) >= 1000L) {
			lastUpdateTime = currentTime;
			updateProgress(ticket, downloadedSize, fileSize);
			
			Intent broadcastIntent = new Intent("progress_update");
			broadcastIntent.putExtra("task_ticket", ticket);
			broadcastIntent.putExtra("downloaded_size", downloadedSize);
			broadcastIntent.putExtra("file_size", fileSize);
			sendBroadcast(broadcastIntent);
		}
	}
	
	// Utility function for updating download notifications
	final void refreshNotification() {
		// With nothing active, errors take precedence over successes, and a run with neither is
		// treated as cancelled and its notification is removed.
		if(getActiveTaskCount() <= 0) {
			// All tasks have been finished
			int completed = 0;
			int error = 0;
			for(int i=0; i<tasks.size(); i++) {
				int ticket = tasks.keyAt(i);
				if(tasks.get(ticket).status == 102) {
					completed++;
				}
				else if(tasks.get(ticket).status == -101) {
					error++;
				}
			}
			
			if(error > 0) {
				// Error notification
				notifier.initBuilder();
				String failedText = getString(R.string.files_failed_to_download, error, getTaskCount());
				notifier.updateTitle(failedText);
			}
			else if(completed > 0) {
				// Success notification
				notifier.initBuilder();
				String successText = getString(R.string.files_downloaded_successfully, completed);
				notifier.updateTitle(successText);
			}
			else {
				// Canceled by user
				notifier.clearNotifications();
			}
		}
		else {
			// Ongoing notification
			int processingTask = getTaskCount() - getActiveTaskCount() + 1;
			String progressText = getString(R.string.Downloading_files, processingTask,
					getTaskCount());
			notifier.updateTitle(progressText);
		}
	}
	
	public int getTaskCount() {
		return tasks.size();
	}
	
	public int enqueueBoxTask(DownloadTask downloadTask) {
		// Post-increment, so tickets start at 0 and are not reused within one service instance.
		final int ticket = nextTaskId++;
		registerTask(ticket, downloadTask);
		boxManager.addTask(ticket, downloadTask);		
		
		return ticket;
	}
	
	public int enqueueDriveTask(DownloadTask downloadTask, Drive service) {
		final int ticket = nextTaskId++;
		registerTask(ticket, downloadTask);
		driveManager.startDownload(ticket, downloadTask, service);
		
		return ticket;
	}
	
	/**
	 * Sent to both managers, since the ticket number doesn't say which one holds it.
	 */
	public void cancelTask(int ticket) {
		driveManager.cancel(ticket);
		boxManager.cancelTask(ticket);
	}
	
	public int getActiveTaskCount() {
		// Counts only work the managers still hold, so tickets removed on a final status stop
		// counting as active.
		return driveManager.getTaskCount() + boxManager.getDownloadQueueSize();
	}
	
	public SparseArray<DownloadTask> getTasks() {
		return tasks;
	}
	
	@Override
	public IBinder onBind(Intent arg) {
		return binder;
	}
	
	@Override
    public void onCreate() {
		driveManager = new DriveDownloadManager(getApplicationContext());
		driveManager.setCallback(new DriveDownloadListener(this));
		boxManager = new BoxDownloadManager(getApplicationContext());
        boxManager.setListener(new BoxDownloadListener(this));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        
        // Destroy notification
        if(notifier != null)
        	notifier.clearNotifications();
        
        driveManager.cancelAll();
        boxManager.clearThreads();
    }
}
