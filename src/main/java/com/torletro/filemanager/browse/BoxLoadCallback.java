/*
 * Carries the outcome of a Box listing back into its BoxBrowser: batches are appended to the
 * browser's list, completion sorts plain listings, and each kind of failure gets its own handling.
 */
package com.torletro.filemanager.browse;

import java.io.IOException;
import java.util.ArrayList;

class BoxLoadCallback implements LoadCallback {
	final BoxBrowser owner;
	
	BoxLoadCallback(BoxBrowser owner) {
		this.owner = owner;
	}

	@Override
	public void onFinished() {
		// Clearing the task first means a later load or refresh does not cancel a task that has
		// already finished.
		owner.loadTask = null;
		// Search results stay in arrival order; only plain listings are sorted.
		if (this.owner.searchKey == null)
			this.owner.sortFiles(this.owner.sortBy, this.owner.sortOrder);
		this.owner.notifyChanged(false);
	}

	@Override
	public void onError(Throwable error) {
		if (error instanceof com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException) {
			owner.startAuthIntent((com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException) error);
		} else if (error instanceof IllegalArgumentException) {
			if (owner.authErrorListener != null)
				owner.authErrorListener.onAuthError();
		} else if (error instanceof IOException) {
			owner.clearFiles();
			owner.showError();
		} else {
			owner.openBoxLogin();
		}
		// Every error path ends by telling listeners that loading has stopped.
		owner.notifyChanged(false);
	}

	@Override
	public void onResult(ArrayList<FileItem> result) {
		// owner.files must be non-null here; load creates it before starting the task.
		owner.files.addAll(result);
		if (result.size() > 0)
			owner.notifyChanged(true);
	}

}
