/*
 * Loads a LocalBrowser folder off the UI thread. doInBackground either runs a search or lists,
 * sorts and stores the folder, and onPostExecute then tells listeners on the UI thread that
 * loading has stopped.
 */
package com.torletro.filemanager.browse;

import android.os.AsyncTask;

import java.util.ArrayList;

class LoadFilesTask extends AsyncTask<String, Void, Void> {
	final LocalBrowser owner;
	
	LoadFilesTask(LocalBrowser owner) {
		this.owner = owner;
	}
	
	protected Void loadFiles(String... params) {
		String path = params[0];
		// searchFiles publishes its own partial lists, so nothing is stored here for a search.
		if (owner.searchKey != null) {
			owner.searchFiles(path, owner.searchKey, owner.sortBy, owner.sortOrder);
		} else {
			ArrayList<FileItem> files;
			files = LocalBrowser.listFiles(path, owner.sortBy, owner.sortOrder);
			owner.setFileList(path, files);
		}
		return null;
	}
	
	protected void onFinished(Void arg) {
		owner.notifyChanged(false);
	}
	
	@Override
	protected Void doInBackground(String... paths) {
		return loadFiles(paths);
	}
	
	@Override
	protected void onPostExecute(Void result) {
		onFinished(result);
	}
}
