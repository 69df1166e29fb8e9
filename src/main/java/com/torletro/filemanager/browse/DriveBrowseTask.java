/*
 * Lists Drive folders on a background thread, breadth-first from the given folder ids. Each queued
 * folder is queried twice, for subfolders and then for other files, and each result page is
 * published as one batch that reaches the callback's onItemsLoaded on the UI thread. With a title
 * filter set, every subfolder found is queued too, so a search walks the whole subtree. Unless
 * cancelled, the run ends with onError for a caught failure, or else onFinished.
 */
package com.torletro.filemanager.browse;

import android.os.AsyncTask;
import android.util.Log;

import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.File;
import com.google.api.services.drive.model.FileList;

import java.io.IOException;
import java.util.ArrayList;

public class DriveBrowseTask extends AsyncTask<String, ArrayList<FileItem>, Throwable> {	
	/**
	 * Zero or below leaves the page size to the server; listFiles sets it only when positive.
	 */
	private int maxResults = -1;
	private Drive drive;
	private String titleFilter;
	private BrowseCallback callback = null;
	/**
	 * Queue of folder ids still to list, shared by browseInBackground and listFiles, which appends
	 * subfolders during a search.
	 */
	private ArrayList<String> folderIds = new ArrayList<String>();

	public DriveBrowseTask(Drive drive, String titleFilter, BrowseCallback callback) {
		this.drive = drive;
		this.titleFilter = titleFilter;
		this.callback = callback;
	}
	
	private void listFiles(Drive service, int maxResults, String query) throws IOException {
		Drive.Files.List request = service.files().list().setQ(query);
		if (maxResults > 0) request.setMaxResults(maxResults);
		
		// The next page token goes into the request before the page is processed; the loop stops
		// on a null or empty token or on cancellation.
		do {
			FileList files = request.execute();
			request.setPageToken(files.getNextPageToken());
			if (files.getItems().size() > 0) {
				ArrayList<FileItem> items = new ArrayList<FileItem>();
				for (File file : files.getItems()) {
					DriveFileItem fileItem = new DriveFileItem(file);
					if (titleFilter != null && fileItem.getKind() == FileKind.Folder) {
						// While searching, every folder is queued for traversal but only matching ones are shown
						folderIds.add(fileItem.getPath());
						if (fileItem.getName().toLowerCase().contains(titleFilter)) items.add(fileItem);
					} else {
						items.add(fileItem);
					}
				}
				// Published even when filtering left the batch empty; nothing is published once
				// the task is cancelled.
				if (!isCancelled()) publishProgress(items);
			}
		} while (request.getPageToken() != null && request.getPageToken().length() > 0
				&& !isCancelled());
	}

	private void listFilesInFolder(Drive service, String folderId) throws IOException {
		String query = "mimeType != 'application/vnd.google-apps.folder' and '" + folderId + "' in parents and trashed = false";
		// Backslashes are escaped before quotes so the backslash added for a quote is not doubled,
		// e.g. O'Brien becomes O\'Brien.
		if (titleFilter != null) query += " and title contains '" + titleFilter.replace("\\", "\\\\").replace("'", "\\'") + "'";
		listFiles(service, maxResults, query);
	}

	private void listFolders(Drive service, String folderId) throws IOException {
		// No title condition here, so every subfolder comes back and listFiles filters folder
		// names locally.
		String query = "mimeType = 'application/vnd.google-apps.folder' and '" + folderId + "' in parents and trashed = false";
		listFiles(service, maxResults, query);
	}

	protected Throwable browseInBackground(String... params) {
		Throwable retval = null;
		try {
			for (String folderId : params) {
				if (isCancelled()) return null;
				folderIds.add(folderId);
			}

			// remove(0) takes the oldest id, so folders appended during a search are listed after
			// those already queued.
			while (folderIds.size() > 0 && !isCancelled()) {
				String folderId = folderIds.remove(0);
				listFolders(drive, folderId);
				listFilesInFolder(drive, folderId);
			}
			// Drops ids left over when the loop stopped on cancellation.
			folderIds.clear();
		} catch (com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException e) {
			// Returned without logging so the callback can launch the consent screen the exception
			// carries.
			retval = e;
		} catch (IllegalArgumentException e) {
			retval = e;
			Log.w("GoogleDriveBrowseAsyncTask", "IllegalArgumentException occurred");
			e.printStackTrace();
		} catch (IOException e) {
			retval = e;
			Log.w("GoogleDriveBrowseAsyncTask", "IOException occurred");
			e.printStackTrace();
		}
		return retval;
	}
	
	/**
	 * Read by every request built after this call, so it must be set before execute.
	 */
	public void setMaxResults(int maxResults) {
		this.maxResults = maxResults;
	}	
	
	protected void handleResult(Throwable result) {
		if (result != null) callback.onError(result);
		else callback.onFinished();
	}
	
	/**
	 * Only the first element is read; listFiles publishes one list per call.
	 */
	protected void handleProgress(ArrayList<FileItem>... values) {
		callback.onItemsLoaded(values[0]);
	}
	
	@Override
	protected Throwable doInBackground(String... params) {
		return browseInBackground(params);
	}
	
	@Override
	protected void onProgressUpdate(ArrayList<FileItem>... values) {
		handleProgress(values);
	}
	
	@Override
	protected void onPostExecute(Throwable result) {
		handleResult(result);
	}
}
