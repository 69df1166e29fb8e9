/*
 * Runs one operation on local files (copy, move, delete or total size) on a low-priority worker
 * thread and reports to a FileOperationHandler through messages. start validates the request,
 * clears flags and saved choices, stores the inputs and starts a thread whose
 * FileOperationRunnable calls execute and then clears worker. Each operation pops paths from the
 * end of a list and pushes a folder's children, so trees are walked depth first. Conflicts and
 * failures set the pause flag and send a message; the worker then waits on this object's monitor
 * until resume, cancel, resolveOverwrite or resolveSkip wakes it.
 */
package com.torletro.filemanager.browse;

import android.app.Activity;
import android.util.Log;

import com.torletro.filemanager.Util.CopyMode;
import com.torletro.filemanager.Util.FileUtils;
import com.torletro.filemanager.Util.PreferencesUtil;
import com.torletro.filemanager.browser.FileBrowser;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class FileOperationTask
{   
    /**
     * Every message goes through obtainMessage(what, FileMessage): what is 1 for started, 3 for
     * progress, 2 for the final total and 4 for a conflict or failure.
     */
    private FileOperationHandler handler  = null;
    
    private FileAction action;
    private TaskState  state;
    private ArrayList<FileItem> items;
    private String targetPath;
    private Activity activity;
    /**
     * Package-private so FileOperationRunnable can null it after execute returns; while set, start
     * refuses a new run.
     */
    Thread worker;

    /**
     * One pending answer each, saved by resolveOverwrite or resolveSkip and compared by reference,
     * so it matches only the String objects sent in the conflict message; a later answer replaces
     * the earlier one.
     */
    private Map.Entry<String, String> overwriteChoice;
    private Map.Entry<String, String> skipChoice;

    /**
     * Atomic because other threads set these flags while the worker reads them on each loop pass.
     */
    private final AtomicBoolean cancelFlag = new AtomicBoolean();
    private final AtomicBoolean pauseFlag = new AtomicBoolean();

    public FileOperationTask(FileOperationHandler h) {
        this.handler = h;
        state = TaskState.FINISHED;
    }

    /**
     * Copy a source file to destination file.
     * @param source The source file to be copied.
     * @param dest The destination file to be copied.
     * @return The number of bytes copied before the copy finished or failed.
     */
    private long copyFile(File source, File dest)
    {
        Log.d("LocalFileFunctions", "[copyFile] start:"+source.getAbsolutePath());
    	long totalBytes = 0;
    	FileInputStream in = null;      
        FileOutputStream out = null;

        try {

            in = new FileInputStream(source);
            out = new FileOutputStream(dest);
            // The loop is bounded by the length taken at the start, or by an early end of the
            // stream.
            long remainBytes = source.length();
            Log.d("LocalFileFunctions", "[copyFile] remainBytes: "+remainBytes);
            // Reads go in 32 KiB chunks; a 70000-byte file takes reads of 32768, 32768 and 4464
            // bytes.
            long bufSize = 32768L;
            byte[] buffer = new byte[(int)bufSize];
            totalBytes = 0;
            
            while(remainBytes > 0) {
                int readBytes = in.read(buffer, 0, remainBytes>bufSize?(int)bufSize:(int)remainBytes);
                // An early end of stream stops the loop with a short count, which the callers
                // treat as a failed copy.
                if(readBytes < 0) break;
                out.write(buffer, 0, readBytes);                
                totalBytes += readBytes;
                remainBytes -= readBytes;

                Log.d("LocalFileFunctions", "[copyFile] remainBytes: "+remainBytes);
            }      
            
        } catch (FileNotFoundException e) {
            // An exception is only printed; the method still returns the bytes written before it.
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
         
            try {
                  if(in!=null) in.close();
                  
                  if(out!=null) {
                      out.flush();
                      // sync forces the written data to the storage device before the file is
                      // closed and before moveFiles may delete the source.
                      out.getFD().sync();
                      out.close();
                  }
            } catch(IOException e) {
                  e.printStackTrace();
            }
        }
        
        Log.d("LocalFileFunctions", "[copyFile] end:"+source.getAbsolutePath());
        return totalBytes;
    }  

    /**
     * Runs on the worker thread; NONE and any action without a case return without sending any
     * message.
     */
    final void execute() {
        
        switch(action) {
            case COPY:
                copyFiles();
                break;
            
            case MOVE:
                moveFiles();
                break;
                
            case DELETE:
                deleteFiles();
                break;
                
            case CALCULATE_SIZE:
                calculateSize();
                break;                

            default:
                break;
        }      
    }

    /**
     * Moves by copying each file and deleting its source, recreating folders at the target and
     * removing each source folder once its contents are gone.
     */
    private void moveFiles() {
        sendStarted();
        
        // Free space is read once, in gigabytes, and turned into bytes: 1.5 becomes 1610612736; it
        // is not lowered as files are written.
        long availableStorage = (long)(FileUtils.getAvailableStorageGb(targetPath)*1024*1024*1024);
        int index = 0;
        File source = null;
        File target = null;

        ArrayList<Map.Entry<String, String>> queue = new ArrayList<Map.Entry<String, String>>();

        for(FileItem item:items) {
            String src = item.getPath();
            String tgt = targetPath+"/"+item.getName(); // for confliction
            // Moving an item into the folder it is already in, such as /sdcard/a.txt into /sdcard,
            // is dropped with only a log line; the comparison ignores case.
            if(tgt.equalsIgnoreCase(src)) {
                Log.w("LocalFileFunctions", "Moving error: Cannot move to the same directory");

                continue;
            }
            else if((targetPath+"/").toLowerCase().startsWith(src.toLowerCase()+"/")) {
                // Moving a folder into itself, or into a folder below it, is reported as a mkdir
                // failure, which pauses the task.
                Log.w("LocalFileFunctions", "Moving error: The target is the sub-directory of source.");
                // The appended slashes keep a sibling such as /sdcard/AB from matching a source
                // /sdcard/A.
                sendMkdirFailure(tgt);
                continue;
            }            
 
            queue.add(new AbstractMap.SimpleEntry<String, String>(src, tgt));
        }        
        
        // Each pass takes one entry, so pause and cancel are honoured between entries but not
        // during a single copyFile.
        while(!isCancelled() && !queue.isEmpty()) {

            // After a wake-up, continue returns to the loop test, so a cancel ends the loop and a
            // pause still set leads to another wait.
            if(isPaused()) {
                try {
                    synchronized (this) {
                        // Tested again under the lock, so a resume or cancel just before the wait
                        // is not lost.
                        if(isPaused() && !isCancelled())
                            this.wait();
                        continue;
                    }

                } catch (InterruptedException e) {

                    e.printStackTrace();
                }
            }

            // Entries are taken from the end, so the most recently pushed ones, a folder's
            // children, are handled first.
            Map.Entry<String, String> entry = queue.remove(queue.size()-1);
            String src = entry.getKey();            
            String tgt = entry.getValue();
            Log.d("LocalFileFunctions", "Move file from "+src+" to "+tgt);
            // Progress carries the source path and the count of files moved so far.
            sendProgress(src, index);
            
            if(src == null) {
                Log.w("LocalFileFunctions", "Moving file error: source path is null");
                continue;
            }
            
            // A null target marks a source folder pushed after it was recreated at the target; its
            // children are pushed later, so they are all taken before this marker and the folder
            // is empty by then, unless something inside failed or was skipped, in which case
            // delete fails and the task pauses.
            if(tgt == null) {
            	File srcFile = new File(src);
            	if(!srcFile.delete()) {
            		sendDeleteFailure(src);
            	} else {
                    FileBrowser.deleteMediaFile(activity, srcFile.getAbsolutePath());
            	}            	
            	continue;
            }
            
            if(src != tgt) {
                source = new File(src);
                target = new File(tgt);

                // A skipped entry is dropped; an overwrite choice or a missing target lets it
                // proceed. A target left untouched is cleared, so the clean-up after a cancel
                // does not take it for a partial copy.
                if(matchesSkipChoice(src, tgt)) {
                    target = null;
                    continue;
                }
                else if(matchesOverwriteChoice(src, tgt) || (!target.exists())) {
                     // proceed if the target doesn't exist or its mode is set as overwrite
                }
                else{ // ask the user if the target exists and its mode is not set as overwrite/skip.

                    // The entry goes back on top of the queue so it is the next one taken after
                    // the pause; with a matching choice saved it then proceeds or is dropped. For
                    // example resolveOverwrite(src, tgt) resumes, the same entry is popped and
                    // matchesOverwriteChoice lets it through.
                    queue.add(entry);
                    target = null;
                    sendConflict(src, tgt);
                    continue;
                }
                
                // An existing target folder is merged into rather than replaced; only a plain file
                // of that name is removed first.
                if(source.isDirectory()) {
                    if(target.exists()) {
                        if(!target.isDirectory()) {
                            // a file with the target name is in the way; delete it
                            if(!target.delete()){
                                sendOverwriteFailure(src, tgt);
                                continue;
                            } else {
                                FileBrowser.deleteMediaFile(activity, target.getAbsolutePath());
                            }
                        }
                    }
                                             
                    if(!target.exists() && !target.mkdir()) {
                        sendMkdirFailure(tgt);
                        continue;
                    }
                    
                    // Pushed before the children, so it comes off the queue after them.
                    queue.add(new AbstractMap.SimpleEntry<String, String>(source.getAbsolutePath(), null));// add to the queue for checking which directory should be deleted                  
                }
                else {                 
                    // Each file is checked alone against the free space read at the start.
                    if(source.length() > availableStorage ) {
                        sendTooLarge(tgt);
                        continue;
                    }
                    
                    long copyBytes = copyFile(source, target);
                    // The source is deleted only when the byte count equals its length, so a short
                    // copy leaves both files.
                    if(copyBytes == source.length()) {
                         if(!source.delete()) {
                        	sendDeleteFailure(src);
                        	continue;
                         } else {
                             FileBrowser.deleteMediaFile(activity, source.getAbsolutePath());
                         }
                    } else {
                        // After a cancel the short copy is not reported, since the loop is about
                        // to end and the clean-up below handles the file.
                        if(!isCancelled()) {
                            Log.w("LocalFileFunctions", "Moving file failed: unsame size: source:"+source.length()+" copy:"+copyBytes);
                            sendCopyFailure(tgt);
                        }
                        continue;
                    }
                    // Only files are counted; folders do not raise index.
                    index++;
                }
            } else {
                continue;
            }
           
            if(source.isDirectory()) {
                // Each child is paired with the same name under the target folder.
                String[] subItems = source.list();

               	if(subItems!=null && subItems.length>0) {

               		for(String item:subItems) {
               	   		queue.add(new AbstractMap.SimpleEntry<String, String>(source.getAbsolutePath()+"/"+item, target.getAbsolutePath()+"/"+item));
               	   	}

               	}
            }
        }

        // After a cancel, source and target still hold the last entry handled; a target whose
        // length differs from its source is taken as a partial copy and removed.
        FileBrowser.triggerMediaScanner(activity, 1);
        if (isCancelled() && target!=null && source!=null && target.exists() && target.length()!=source.length()){
            Log.w("LocalFileFunctions", "delete last moved file");
            target.delete();
            FileBrowser.deleteMediaFile(activity, target.getAbsolutePath());
        }
        // For copy, move and delete the total is a count of files, not bytes.
        sendTotalSize(index);
    }

    /**
     * == compares String references, so only the exact objects passed back from the conflict
     * message match; an equal but separate String does not.
     */
    private boolean matchesOverwriteChoice(String src, String tgt) {
        return overwriteChoice!=null && overwriteChoice.getKey()==src && overwriteChoice.getValue()==tgt;
    }

    private boolean matchesSkipChoice(String src, String tgt) {
        return  skipChoice!=null && skipChoice.getKey()==src && skipChoice.getValue()==tgt;
    }

    /**
     * Copy Files
     */
    private void copyFiles() {

        Log.d("LocalFileFunctions", "[doCopyFiles] start");
        sendStarted();
        
        // As in moveFiles, free space is read once and converted from gigabytes to bytes.
        long availableStorage = (long)(FileUtils.getAvailableStorageGb(targetPath)*1024*1024*1024);
        int index = 0;
        File source = null;
        File target = null;
        ArrayList<Map.Entry<String, String>> queue = new ArrayList<Map.Entry<String, String>>();
        
        for(FileItem item:items) {
            String src = item.getPath();
            String tgt = targetPath+"/"+item.getName(); // for confliction
            
            if(tgt.equalsIgnoreCase(src)) {
            	Log.w("LocalFileFunctions", "Copying error: Cannot copy to the same directory");
            	// Unlike moveFiles, copying into the item's own folder goes ahead under a name
            	// from FileUtils.uniqueFileName.
            	tgt = targetPath+"/"+FileUtils.uniqueFileName(targetPath, item.getName(), CopyMode.COPY);
            } 
            else if((targetPath+"/").toLowerCase().startsWith(src.toLowerCase()+"/")) {
                // For source /sdcard/A and target folder /sdcard/A/B, "/sdcard/a/b/" starts with
                // "/sdcard/a/", so the item is rejected and the task pauses with a mkdir failure.
                Log.w("LocalFileFunctions", "Copying error: The target is the sub-directory of source.");
                sendMkdirFailure(tgt);
                continue;
            }
            
            queue.add(new AbstractMap.SimpleEntry<String, String>(src, tgt));
        }        
        
        while(!isCancelled() && !queue.isEmpty()) {

            if(isPaused()) {
                try {
                    synchronized (this) {
                        if(isPaused() && !isCancelled())
                            this.wait();
                        continue;
                    }

                } catch (InterruptedException e) {

                    e.printStackTrace();
                }
            }

            Map.Entry<String, String> entry = queue.remove(queue.size()-1);
            String src = entry.getKey();            
            String tgt = entry.getValue();
            Log.d("LocalFileFunctions", "Copy file from "+src+" to "+tgt);
            sendProgress(src, index);
           
            if(src == null) {
                Log.w("LocalFileFunctions", "Copying file error: source path is null");
                continue;
            }
            
            // copyFiles pushes no null-target markers, since source folders are kept.
            if(tgt == null) {
                // we should never encounter this case
                continue;
            }

            if(src == tgt) {
                continue;
            }
            
            source = new File(src);
            target = new File(tgt);

            if(matchesSkipChoice(src, tgt)) {
                target = null;
                continue;
            }
            else if(matchesOverwriteChoice(src, tgt) || (!target.exists())) {
                // proceed if the target doesn't exist or its mode is set as overwrite

            }
            else{ // ask the user if the target exists and its mode is not set as overwrite/skip.

                // Re-queued on top so it is the first entry taken once the user's answer resumes
                // the task.
                queue.add(entry);
                target = null;
                sendConflict(src, tgt);
                continue;
            }
            
            // Folders are created or merged into at the target; their children are pushed at the
            // end of the pass.
            if(source.isDirectory()) {
                if(target.exists()) {
                    if(!target.isDirectory()) {
                        // a file with the target name is in the way; delete it
                        if(!target.delete()){
                            sendOverwriteFailure(src, tgt);
                            continue;
                        } else {
                            FileBrowser.deleteMediaFile(activity, target.getAbsolutePath());
                        }
                    }
                }                                         
                if(!target.exists() && !target.mkdir()) {
                    sendMkdirFailure(tgt);
                    continue;
                }              
            }
            else {                 
                if(source.length() > availableStorage ) {
                	sendTooLarge(tgt);
                	continue;
                }
                
            	long copyBytes = copyFile(source, target);
            	// A byte count different from the source length leaves the partial target in place
            	// and, unless cancelled, pauses with a copy failure.
            	if(copyBytes != source.length()) {
                    if(!isCancelled()) {
                        Log.w("LocalFileFunctions", "Copying file failed: unsame size: source:"+source.length()+" copy:"+copyBytes);
                        sendCopyFailure(tgt);
                    }
            		continue;
            	}
            	index++;
            }

            if(source.isDirectory()) {
            	 String[] subItems = source.list();
            	 if(subItems!=null && subItems.length>0) {
                	for(String item:subItems) {
                		queue.add(new AbstractMap.SimpleEntry<String, String>(source.getAbsolutePath()+"/"+item, target.getAbsolutePath()+"/"+item));
                	}
            	 }
            }
        }

        FileBrowser.triggerMediaScanner(activity, 1);
		// Same clean-up as moveFiles: after a cancel, a last target whose length differs from its
		// source is deleted.
		if (isCancelled() && target!=null && source!=null && target.exists() && (target.length()!=source.length())){
			Log.w("LocalFileFunctions", "delete last copied file");
            target.delete();
            FileBrowser.deleteMediaFile(activity, target.getAbsolutePath());
		}
        sendTotalSize(index);   
        Log.d("LocalFileFunctions", "[doCopyFiles] end");
    }    
    
    /**
     * Deletes depth first, retrying each folder after its contents, and records folders that
     * cannot be emptied so each is reported once.
     */
    private void deleteFiles() {
        sendStarted();

        int index = 0;
        ArrayList<String> queue = new ArrayList<String>();
        // Parents of files that failed to delete while the parent was still queued; the failure is
        // reported for the parent instead.
        ArrayList<String> blockedFolders = new ArrayList<String>();        
        for(FileItem item:items) {
        	queue.add(item.getPath());
        }
        
        while(!isCancelled() && !queue.isEmpty()) {

            if(isPaused()) {
                try {
                    synchronized (this) {
                        if(isPaused() && !isCancelled())
                            this.wait();
                        continue;
                    }

                } catch (InterruptedException e) {

                    e.printStackTrace();
                }
            }

        	String path = queue.remove(queue.size()-1);
            Log.d("LocalFileFunctions", "Delete file "+path);
            sendProgress(path, index);
            
            if(path == null) {
                Log.w("LocalFileFunctions", "Delete file error: target path is null");
                continue;
            }
            
            File file = new File(path);
            if(!file.exists())
            	continue;
            
            if(file.isDirectory()) {
            	// A folder marked blocked is reported once, unmarked and left in place.
            	if(blockedFolders.contains(path)) {
            		sendDeleteFailure(path);
                blockedFolders.remove(path);
            		continue;
            	}
            	String[] subfiles = file.list();
            	// A non-empty folder is pushed again beneath its children, so it comes back after
            	// them. For /d holding x and y: /d, /d/x, /d/y are pushed; /d/y and /d/x are
            	// deleted; /d is then popped empty and deleted.
            	if(subfiles!=null && subfiles.length>0) {
            		queue.add(path);
            		for(String f:subfiles) {
            			queue.add(file.getAbsolutePath()+"/"+f);
            		}

                // Sort preferences keyed by this folder's path are removed when its contents are
                // queued.
                PreferencesUtil.removePreference(activity, "sort_options", file.getAbsolutePath());
                PreferencesUtil.removePreference(activity, "sort_order", file.getAbsolutePath());
            	} else {
            		if(!file.delete()) {
            			sendDeleteFailure(path);
            		} else {
                        FileBrowser.deleteMediaFile(activity, file.getAbsolutePath());
            		}
            	}
            	continue;
            }
     
            // A failed file delete is deferred to its parent when the parent is still queued, so
            // the user sees one failure for the folder rather than one per file.
            if(!file.delete()) {
            	if(queue.contains(file.getParent())) {
            		if(!blockedFolders.contains(file.getParent())) {
            			blockedFolders.add(file.getParent());
            		}
            	}
            	else
            		sendDeleteFailure(path);
            } else {
                FileBrowser.deleteMediaFile(activity, file.getAbsolutePath());

                // Only deleted files are counted; folders are not.
                index++;

                // The path is also dropped from the recently opened list preference.
                PreferencesUtil.removePreference(activity, "recently_opened_list", file.getAbsolutePath());
            }            
        }
        
        blockedFolders.clear();
        FileBrowser.triggerMediaScanner(activity, 1);
        sendTotalSize(index);
    }
    
    /**
     * Sums the lengths of all files under the items; it never checks the pause flag, so only
     * cancel stops it.
     */
    private void calculateSize() {
        sendStarted();
        
        long totalBytes = 0;
        ArrayList<String> queue = new ArrayList<String>();
        
        for(FileItem item:items) {
        	queue.add(item.getPath());
        }

        while(!isCancelled() && !queue.isEmpty()) {
        	String path = queue.remove(queue.size()-1);

            Log.d("LocalFileFunctions", "Collect size of file "+path);
           
            
            if(path == null) {
                Log.w("LocalFileFunctions", "Collect file size error: target path is null");
                continue;
            }
            
            File file = new File(path);
            if(!file.exists())
            	continue;
            
            if(file.isDirectory()) {
            	String[] subfiles = file.list();
            	if(subfiles!=null && subfiles.length>0) {
            		for(String f:subfiles) {
            			queue.add(file.getAbsolutePath()+"/"+f);
            		}
            	}
            }
            else
            	totalBytes += file.length();
            
            // Progress is sent for every path taken, folders included, carrying the running byte
            // total and no path.
            sendProgress(null, totalBytes);
        }
        // The total here is bytes, unlike the file counts of the other operations.
        sendTotalSize(totalBytes);
    }

    private final boolean isPaused() {
        return pauseFlag.get();
    }
    
    public void pause() {
        pauseFlag.set(true);
    }
  
    /**
     * FileMessage's second argument is 0 for normal messages and a sub-code for what 4.
     */
    protected void sendStarted() {
        handler.obtainMessage(1, new FileMessage(action, 0, null, null, 0)).sendToTarget();
    }
    
    protected void sendProgress(String info, long total)
    {                  
        Log.d("LocalFileFunctions", "publishProgress : "+"("+info+", "+total+")");
        handler.obtainMessage(3, new FileMessage(action, 0, null, info, total)).sendToTarget();
    }
    
    private void sendTotalSize(long totalSize) {    
        handler.obtainMessage(2, new FileMessage(action, 0, null, null, totalSize)).sendToTarget();
    }

    /**
     * Each failure sets the pause flag before sending, so the worker waits at its next loop pass
     * until resume, cancel or a resolve method is called. Sub-codes: 4 mkdir, 2 delete, 5 copy, 6
     * too large, 3 overwrite, 1 conflict.
     */
    private void sendMkdirFailure(String info) {
        pause();
        handler.obtainMessage(4, new FileMessage(action, 4, null, info, 0)).sendToTarget();
    }
    
    private void sendDeleteFailure(String info) {
        pause();
        handler.obtainMessage(4, new FileMessage(action, 2, null, info, 0)).sendToTarget();
    }
    
    private void sendCopyFailure(String info) {
        pause();
        handler.obtainMessage(4, new FileMessage(action, 5, null, info, 0)).sendToTarget();
    }

    private void sendTooLarge(String info) {
        pause();
        handler.obtainMessage(4, new FileMessage(action, 6, null, info, 0)).sendToTarget();
    }

    private void sendOverwriteFailure(String source, String target) {
        pause();
        handler.obtainMessage(4, new FileMessage(action, 3, null, target, 0)).sendToTarget();
    }

    /**
     * Both paths are sent so the answer can hand the same String objects back to resolveOverwrite
     * or resolveSkip.
     */
    private void sendConflict(String source, String target) {
        pause();
        handler.obtainMessage(4, new FileMessage(action, 1, source, target, 0)).sendToTarget();
    }

    /**
     * The flag is cleared before notify, so the woken worker's re-check under the lock finds it
     * false; only the worker waits on this monitor.
     */
    public void resume() {
        pauseFlag.set(false);
        synchronized (this) {
            this.notify();
        }
    }

    /**
     * Clearing the saved choices keeps an answer from an earlier run from matching a new entry.
     */
    private void reset() {
        pauseFlag.set(false);
        cancelFlag.set(false);
        overwriteChoice = null;
        skipChoice = null;
    }

    /**
     * Pass the exact source and target objects from the conflict message, since the match is by
     * reference.
     */
    public void resolveOverwrite(String source, String target) {
        overwriteChoice = new AbstractMap.SimpleEntry<String, String>(source, target);
        resume();
    } 

     public void resolveSkip(String source, String target) {
        skipChoice = new AbstractMap.SimpleEntry<String, String>(source, target);
        resume();
    }

   
    /**
     * Returns false without starting when a worker is still set, items is null or empty, or a copy
     * or move has no target; otherwise it runs on a new minimum-priority thread.
     */
    public boolean start(Activity activity, FileAction action, ArrayList<FileItem> items, String target 	) {   
        Log.d("LocalFileFunctions", "Start Task "+action);
        if(state == TaskState.RUNNING || state == TaskState.PENDING  || worker != null)
            return false;
        if(items == null || items.isEmpty())
            return false;
        if((action == FileAction.COPY || action == FileAction.MOVE) && target == null)
        	return false;

        reset();
        
        // These are written before worker.start, so the new thread sees them.
        this.activity = activity;
        this.action = action;
        this.items = items; 
        this.targetPath = target;
        
        worker = new Thread(new FileOperationRunnable(this));        
        worker.setPriority(Thread.MIN_PRIORITY);        
        worker.start();
        return true;
    }
    
    public void cancel() {   
        // The flag is set before notify, so a paused worker wakes, fails the loop test and ends
        // the operation; the pause flag stays set until reset in the next start.
        cancelFlag.set(true);
    	synchronized (this) {
		   this.notify();
		}
    }
    
    public final boolean isCancelled() {
        return cancelFlag.get();
    }
}
