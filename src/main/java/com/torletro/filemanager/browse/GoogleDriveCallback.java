package com.torletro.filemanager.browse;

import java.io.IOException;
import java.util.ArrayList;

class GoogleDriveCallback implements BrowseCallback {	
	final GoogleDriveBrowser owner;
	
	GoogleDriveCallback(GoogleDriveBrowser owner) {
		this.owner = owner;
	}
	
	@Override
	public void onFinished() {
		// Clearing task keeps load() from cancelling a finished task.
		owner.task = null;
		// As for Box, a finished listing is sorted unless it is a search; sortFiles ends loading.
		if (owner.getSearchKey() == null)
			owner.sortFiles(owner.getSortBy(), owner.getSortOrder());
		else
			owner.setLoading(false);
	}
	
	@Override
	public void onError(Throwable result) {
		owner.task = null;
		if (result instanceof com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException) {
			// Launch the intent carried by the exception to ask for
			// authorization.
			owner.requestAuthorization((com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException) result);
		} else if (result instanceof IllegalArgumentException) {
			// Notify when the selected account is not on this device
			if (owner.authListener != null && owner.hasAccount() == false) {
				owner.authListener.onFinished();
			}
		} else if (result instanceof IOException) {
			owner.clearItems();
			owner.showError();
		}
		// Every error path ends with loading off. Other throwable types do nothing more.
		owner.setLoading(false);
	}
	
	@Override
	public void onItemsLoaded(ArrayList<FileItem> items) {	
		// Appends to the owner's current list. Loading stays on so the listener redraws as pages
		// arrive.
		owner.items.addAll(items);
		owner.setLoading(true);
	}
}
