/*
 * Downloads Box items through two pausable pools of one worker each: one walks folders and one
 * fetches files. addTask marks the ticket as live in cancelled and rereads the auth token. It then
 * sends a folder to the browse pool, or a single file to startDownloads, which checks free cache
 * space for the whole batch and queues one named FileDownloadThread per file. Every job is a
 * Thread named after its ticket, and cancelTask, removeQueuedThreads and getDownloadQueueSize find
 * work by that name. The cancelled map is shared with running jobs, and listener receives status,
 * removal and timing reports whenever it is set.
 */
package com.torletro.filemanager.downloader;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import com.torletro.filemanager.HPF130219_01.R;
import com.torletro.filemanager.Util.FileUtils;
import com.torletro.filemanager.browse.FileKind;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.TimeUnit;

/**
 * Box downloader. A folder ticket is walked on one browse thread, then its files are fetched on
 * one download thread. Jobs are named by ticket so cancel can find them.
 */
public class BoxDownloadManager extends BaseTaskManager {
	static String TAG = BoxDownloadManager.class.getSimpleName();
    /**
     * Used as both core and maximum size, so each pool runs its jobs one at a time.
     */
    private final int browseCoreSize = 1;
	private final int downloadCoreSize = 1;
	private final int browseQueueCapacity = 1000;	// must greater than 0
	private final int downloadQueueCapacity = 1000; // must greater than 0
	long completedBytes = 0;
    /**
     * Null until setListener and again after clearThreads, so every report checks it first.
     */
    TaskListener listener = null;
    private PausableThreadPool browseExecutor = null;
    private PausableThreadPool downloadExecutor = null;
    /**
     * Keyed by ticket, with one entry put per addTask. Tickets are shared with Drive, so they are
     * keys, not indexes.
     */
    HashMap<Integer, Boolean> cancelled = null;
    
    /**
     * Read from the "prefs" store at construction and on each addTask; null when no token is
     * stored.
     */
    String authToken;   
    /**
     * Created on the constructing thread, so it posts to that thread's looper.
     */
    Handler handler;
    
    private Context context;
    
    /**
     * Turns a remote name into a single path segment. Slashes become underscores, and "." and ".."
     * become "_" and "__", so the name never points at the folder itself or its parent.
     */
    private static String localName(String name) {
    	if (name == null) return null;
    	// For "a/b.txt" this gives "a_b.txt". Only the exact names "." and ".." are changed, so
    	// "..." or ".cfg" pass through unchanged.
    	String base = name.replace('/', '_');
    	if (base.equals(".") || base.equals("..")) {
    		return base.replace('.', '_');
    	}
    	return base;
    }
    
    /**
     * Interrupts only when the running worker carries this ticket's name, which beforeExecute
     * copies from the job.
     */
    private void cancelCurrentThread(PausableThreadPool pool , int ticket) {
    	String name = String.valueOf(ticket);
    	Thread current = pool.getCurrentThread();
    	// A null current thread means the pool has no running worker to interrupt.
    	if(current != null && current.getName().equals(name)) {
    		Log.d(TAG, "Cancel current thread");
    		current.interrupt();
    	}
    }
	
	private void startBrowseThread(int ticket, DownloadTask task) {
        try {
			FolderBrowseThread browseThread = new FolderBrowseThread(this, task, ticket);
			// The ticket name is how cancel, dequeue and the queue count find this job later.
			browseThread.setName(String.valueOf(ticket));
			browseExecutor.execute(browseThread);
		} catch (RejectedExecutionException e) {
			// A rejected folder is only logged; the ticket keeps its false flag and the listener
			// hears nothing.
			e.printStackTrace();
		}
	}
	
	private void removeQueuedThreads(PausableThreadPool pool, int ticket) {
        // Counted only for the log line after the loop.
        int removeCount = 0;
        String name = String.valueOf(ticket);

        Log.i(TAG, "Before remove thread from queue: " + removeCount + "/" + pool.getQueue().size());
        if (pool.getQueue() != null && !pool.getQueue().isEmpty()) {
            for(Runnable runnable : pool.getQueue()) {
                // Every queued job is a Thread subclass named by its ticket.
                Thread thread = (Thread) runnable;
                if(thread.getName().equals(name)) {
                    Log.d(TAG, "Remove thread: " + thread.getName() + " (id:" + thread.getId() + ")");
                    // LinkedBlockingQueue's iterator is weakly consistent, so removing while
                    // iterating does not throw.
                    pool.remove(runnable);
                    removeCount++;
                }
            }
        }
        Log.i(TAG, "After remove thread from queue: " + removeCount + "/" + pool.getQueue().size());
	}
	
	public int getDownloadQueueSize() {
		// Counts each ticket once that still has a job waiting or running, in the browse pool as
		// well as the download pool. Jobs are named by their ticket, and so is the running worker.
		HashSet<String> tickets = new HashSet<String>();
		for (PausableThreadPool pool : new PausableThreadPool[] {browseExecutor, downloadExecutor}) {
			for (Runnable runnable : pool.getQueue()) {
				tickets.add(((Thread) runnable).getName());
			}
			if (pool.getActiveCount() > 0 && pool.getCurrentThread() != null) {
				tickets.add(pool.getCurrentThread().getName());
			}
		}
		// A cancelled or ended ticket's running job is only stopping, so the ticket no longer counts.
		for (Integer ticket : cancelled.keySet()) {
			if (cancelled.get(ticket)) {
				tickets.remove(String.valueOf(ticket));
			}
		}
		// Example: ticket 3 queued twice for download and ticket 5 walking a folder give {"3",
		// "5"}; if 5 is marked true, the result is 1.
		return tickets.size();
	}
	
	public void cancelTask(int ticket) {
    	Log.i(TAG, "Cancel download task: " + ticket);
    	// While paused, a worker that takes a job waits in beforeExecute, so this ticket can be
    	// interrupted and dequeued before more of its jobs run.
    	pauseThreads();
    	
    	if (cancelled != null) {
        	// Read by BrowseResultRunnable so a folder walk that ends after cancel does not start
        	// downloads.
        	cancelled.put(ticket, true);
		}
    	
    	// Stop current download task
    	cancelCurrentThread(browseExecutor, ticket);
    	// Both pools are checked, since a folder ticket can be walking in one while its files
    	// download in the other.
    	cancelCurrentThread(downloadExecutor, ticket);
    	
    	// Remove the task from queue
    	removeQueuedTask(ticket);
    	
    	// Resuming lets blocked workers continue, and by then this ticket's queued jobs are
    	// already gone.
    	resumeThreads();
    	
        // Mark as canceled
        if(listener != null)
        	listener.onTaskStatus(ticket, -100);
	}
    
    /**
     * Each call puts false for the ticket, so a reused ticket number starts uncancelled again.
     */
    public void addTask(int ticket, DownloadTask task) {
    	// The cancel flag exists before any thread for this ticket can read it.
    	cancelled.put(ticket, false);
    	// Read for each task, so a login after the service started is seen.
    	authToken = context.getSharedPreferences("prefs", Context.MODE_PRIVATE).getString("AUTH_TOKEN", null);
    	
    	if(task.item.getKind() == FileKind.Folder) {
    		startBrowseThread(ticket, task); 
    	}
    	else {
        	ArrayList<DownloadTask> list = new ArrayList<DownloadTask>();
        	list.add(task);
    		startDownloads(ticket, list);
    	}
    }
    
    /**
     * Takes a whole batch for one ticket; addTask passes a single file here directly.
     */
    public void startDownloads(int ticket, ArrayList<DownloadTask> downloadItems){
    	// The cast applies after the multiplications, so a fraction of a gigabyte still counts.
    	long availableBytes = (long) (FileUtils.getAvailableStorageGb(FileUtils.getExternalCacheFile(context, "").getAbsolutePath()) * 1024 * 1024 * 1024);
		
		// Example: 0.5 GB free gives 536870912 bytes, so two files of 314572800 bytes each,
		// 629145600 in total, are refused.
		long totalFileSize = 0; 
		for(DownloadTask task : downloadItems) {
			totalFileSize += task.item.getSize();
		}
		
		// The whole batch is refused if it does not fit. Nothing is queued partially.
		if(totalFileSize > availableBytes) {
			// No enough space
	        if(listener != null)
	        	listener.removeTask(ticket);
        	// The ticket's flag is dropped, since none of its jobs was queued.
        	cancelled.remove(ticket);
            final Intent notificationIntent = new Intent("error_cannot_download");
            // The extra holds the string resource id, an int, not the text itself.
            notificationIntent.putExtra("error_message", R.string.Insufficient_storage_space_Please_delete_some_files_to_make_space_and_then_try_again);
            context.sendBroadcast(notificationIntent);
		}
		else {
	        // The start time is set once per batch, before any file job is queued.
	        if(listener != null)
				listener.setLastUpdateTime(new Date().getTime());
			
			for(DownloadTask task : downloadItems) {
				// Each file is written to the external cache first and moved into task.path only
				// on success.
				java.io.File tempFile = FileUtils.getExternalCacheFile(context, localName(task.item.getName()));
				// Every callback gets the same batch total and ticket, shared by all files of this
				// batch.
				DownloadCallback callback = new DownloadCallback(this, task, tempFile, totalFileSize, ticket);
				try {
					FileDownloadThread downloadThread = new FileDownloadThread(this, task, tempFile, callback);
					downloadThread.setName(String.valueOf(ticket));
					// A rejected file is only logged, and the rest of the batch is still queued.
					downloadExecutor.execute(downloadThread);
				} catch (RejectedExecutionException e) {
					e.printStackTrace();
				}
			}
		}
    }
    
    public void setListener(TaskListener listener) {
        this.listener = listener;
    }
    
    /**
     * Drops the ticket flags, purges and checks both queues, then unhooks the listener and shuts
     * both pools down, in that order.
     */
    public void clearThreads() {
		Log.d(TAG, "clearThread");
		
		if (cancelled != null) {
			cancelled.clear();
		}

        browseExecutor.purge();
		if(browseExecutor.getQueue() != null && !browseExecutor.getQueue().isEmpty()) {
			Log.w(TAG, "mBrowseTaskThreadPool purge fail!");
		}
        
        downloadExecutor.purge();
		if(downloadExecutor.getQueue() != null && !downloadExecutor.getQueue().isEmpty()) {
			Log.w(TAG, "mDownloadTaskThreadPool purge fail!");
		}

		// The service is going: no job reports any more, and both pools stop, interrupting what
		// still runs.
		listener = null;
		browseExecutor.shutdownNow();
		downloadExecutor.shutdownNow();
    }
    
    public void removeQueuedTask(int ticket) {
    	// The ticket has ended: it starts nothing more and no longer counts.
    	cancelled.put(ticket, true);
    	removeQueuedThreads(browseExecutor, ticket);
    	removeQueuedThreads(downloadExecutor, ticket);
    }	

    /**
     * Both pools pause together, and cancelTask brackets its interrupt and dequeue with this and
     * resumeThreads.
     */
    public void pauseThreads() {
		Log.d(TAG, "pauseThreadTask");
		browseExecutor.pause();
		downloadExecutor.pause();
	}

	public void resumeThreads() {
		Log.d(TAG, "resumeThreadTask");
		browseExecutor.resume();
		downloadExecutor.resume();    	
	}
    
    public BoxDownloadManager(Context context) {
    	this.context = context;
    	
    	// One worker per pool and a 1000-slot queue. When the queue is full, execute throws
    	// RejectedExecutionException, which is logged and the job dropped.
    	browseExecutor = new PausableThreadPool(this, browseCoreSize, browseCoreSize, 1000, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>(browseQueueCapacity));
    	// The 1000 passed here goes with TimeUnit.MILLISECONDS; the queue size comes from the
    	// capacity fields.
    	downloadExecutor = new PausableThreadPool(this, downloadCoreSize, downloadCoreSize, 1000, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>(downloadQueueCapacity));
    	
    	handler = new Handler();
    	// Built here because addTask and startDownloads use it without a null check.
    	cancelled = new HashMap<Integer, Boolean>();
    	
    	authToken = this.context.getSharedPreferences("prefs", Context.MODE_PRIVATE).getString("AUTH_TOKEN", null);
    }
}
