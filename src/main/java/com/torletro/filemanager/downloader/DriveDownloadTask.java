package com.torletro.filemanager.downloader;

import android.content.Context;
import android.os.AsyncTask;

import com.torletro.filemanager.Util.CopyMode;
import com.torletro.filemanager.Util.FileUtils;
import com.torletro.filemanager.browse.DriveFileItem;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.File;

import java.io.BufferedInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

// Downloads files from Google Drive in the background.
public class DriveDownloadTask extends AsyncTask<ArrayList<DownloadTask>, Long, Integer> {
	/**
	 * Ticket sent with every status and progress event.
	 */
	private int taskId = -1;
	private Context context;
	private Drive drive;
	private long downloadedBytes = 0;
	private long totalSize = 0;
    private DownloadProgressListener listener = null;
   
	public DriveDownloadTask(Context context, int ticket, Drive service) {
		super();
		
		this.context = context;
		this.taskId = ticket;
		drive = service;
	}
	
	private static String localName(String name) {
		if (name == null) return null;
		String base = name.replace('/', '_');
		if (base.equals(".") || base.equals("..")) {
			return base.replace('.', '_');
		}
		return base;
	}
	
	/**
	 * Returns null when there is no link or the reply is not 200. The rethrown exception type
	 * reaches the caller; other IOExceptions are logged.
	 */
	private static InputStream openDownloadStream(Drive service, File file) throws IOException {
		String downloadUrl = null;
		
		// Without a download link, only the PDF export link is tried. If there is none,
		// downloadUrl stays null.
		if(file.getDownloadUrl() != null && file.getDownloadUrl().length() > 0) {
			// Normal download link
			downloadUrl = file.getDownloadUrl();
		}
		else {
			// Export link
			if(FileUtils.hasExportLinks(file)) {
				// Use PDF as export mime type
				downloadUrl = file.getExportLinks().get("application/pdf");
			}
		}		
		
        InputStream is = null;
		if(downloadUrl != null) {
			try {
	                com.google.api.client.http.HttpResponse resp = service
	                    .getRequestFactory()
	                    .buildGetRequest(new com.google.api.client.http.GenericUrl(downloadUrl))
	                    .execute();
	                if(resp.getStatusCode() == 200) {
	                	is = resp.getContent();
	                } else {
	                	resp.disconnect();
	                }
	        } catch(com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException e) {
	        	 throw(e);
	        } catch(IOException e) {
	        	// An error occurred.
	        	e.printStackTrace();
	        }
		}
        return is;
    }
	
	/**
	 * Downloads the tasks in order. Returns 102 when all finish, -100 if cancelled, or -101 on the
	 * first IOException, which skips the remaining files. A file with no stream to read, such as
	 * one the server refuses, is passed over and the result is -101.
	 */
	protected Integer downloadItems(ArrayList<DownloadTask>... tasks) {
		ArrayList<DownloadTask> downloadTasks = tasks[0];
		totalSize = FileUtils.sumFileSizes(downloadTasks);
		int result = 102;
		
		// Download all files sequentially
		for(DownloadTask task : downloadTasks) {
			FileOutputStream os = null;
			InputStream is = null;
			java.io.File tempFile = null;
			try {
				File file = ((DriveFileItem)task.item).getDriveFile();
				
				// Open a stream
 				is = DriveDownloadTask.openDownloadStream(drive, file);
				if(is != null) {
					is = new BufferedInputStream(is, 8192);
					// Create output local folder
	            	new java.io.File(task.path).mkdirs();
					
	            	// Create file in temp folder
	            	tempFile = FileUtils.getExternalCacheFile(context, localName(file.getTitle()));
					os = new FileOutputStream(tempFile);
					if(listener != null) {
						listener.onStatusChanged(taskId, 101);
					}
					
					// Read input stream and write to local file
					int numBytesRead = 0;
					// 256 KB per read, so there is one progress update per chunk.
					byte[] buffer = new byte[262144];				
					while ((numBytesRead = is.read(buffer)) > -1) {	
						// Checked after each read, so a cancel takes effect within one buffer.
						if (isCancelled()) break;
						
						// Accumulates across all files, matching totalSize of the whole batch.
						downloadedBytes += numBytesRead;
						publishProgress(downloadedBytes);
						os.write(buffer, 0, numBytesRead);
					}
					os.close();
					is.close();
					
					if(isCancelled()) {
						// Delete temp file
						tempFile.delete();
					}
					else {
						String fileName = localName(file.getTitle());
						if(FileUtils.hasExportLinks(file)) {
							// Export file, add pdf extension
							fileName += ".pdf";
						}

						// Move into place under the original file name
						String uniqueName = FileUtils.uniqueFileName(task.path, fileName, CopyMode.DOWNLOAD);
						if(!tempFile.renameTo(new java.io.File(task.path, uniqueName)))
							throw new IOException("Cannot move " + tempFile + " to " + task.path);
					}
				} else {
					result = -101;
				}
			} catch (IOException e) {
				// Handle exception
				e.printStackTrace();
				try {
					if(os != null) os.close();
					if(is != null) is.close();
				} catch (IOException closeError) {
				}
				// The partial file goes with the failure.
				if(tempFile != null) tempFile.delete();
				return -101;
			}
		}
		
		if (isCancelled()){
			// The task was cancelled
			return -100;
		}
		return result;
	}
	
    // Update download progress listener
    public void setListener(DownloadProgressListener listener) {
        this.listener = listener;
    }    
	
	// Broadcast download status
    protected void handleResult(Integer result) {
        // Drops references so the finished task keeps neither the context nor the Drive client.
        context = null;
        drive = null;
    	if(listener != null)
    		listener.onStatusChanged(taskId, result);
        super.onPostExecute(result);
    }

    protected void handleProgress(Long... downloadedSize) {
        if(listener != null)
        	listener.onProgress(taskId, downloadedSize[0], totalSize);
        super.onProgressUpdate(downloadedSize);
    }
    
    /**
     * Reports -100 whatever the result. Once cancel is requested, AsyncTask calls onCancelled
     * instead of onPostExecute.
     */
    protected void handleCancelled(Integer result) {
    	if(listener != null)
    		listener.onStatusChanged(taskId, -100);
    	super.onCancelled(result);
    }  

	@SuppressWarnings("unchecked")
	@Override
	protected Integer doInBackground(ArrayList<DownloadTask>... tasks) {
		return downloadItems(tasks);
	}
	
	@Override
    protected void onCancelled(Integer result) {
		handleCancelled(result);
	}
	
	@Override
    protected void onPostExecute(Integer result) {
		handleResult(result);
    }
	
	@Override
    protected void onProgressUpdate(Long... downloadedSize) {
		handleProgress(downloadedSize);
    }
}
