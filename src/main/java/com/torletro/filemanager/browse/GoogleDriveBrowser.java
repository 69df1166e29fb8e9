/*
 * Shows one Drive folder as a list for the storage browser UI. load stores the folder, filter and
 * sort, then either opens the account chooser or builds a Drive client for the saved account and
 * starts a DriveBrowseTask; GoogleDriveCallback adds each batch to items and at the end sorts them
 * or handles the error. search and refresh restart the listing for the same folder. Loading state
 * reaches the RefreshListener through setLoading, and the chosen account name is kept in the
 * activity's private preferences.
 */
package com.torletro.filemanager.browse;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;

import com.torletro.filemanager.HPF130219_01.R;
import com.google.api.services.drive.Drive;

import java.util.ArrayList;
import java.util.Collections;

public class GoogleDriveBrowser extends StorageBrowser {	
	private static final String TAG = GoogleDriveBrowser.class.getSimpleName();

	private Activity activity;
	/**
	 * Replaced by a new list on each load and filled in place by the callback; getFile and
	 * getCount read it.
	 */
	ArrayList<FileItem> items;
	private RefreshListener listener;
	/**
	 * Static, so every instance shares the client built last by initDrive.
	 */
	private static Drive drive;
	/**
	 * Running listing, if any; the callback sets it back to null on finish or error.
	 */
	DriveBrowseTask task;
	private String accountName;
	private String folderId;
	private SortField sortField;
	private SortOrder sortOrder;
	/**
	 * Null means no search; a non-null value makes the task walk subfolders and skips sorting when
	 * it finishes.
	 */
	private String filter;
	/**
	 * Told when a listing fails with IllegalArgumentException and the saved account is not on the
	 * device.
	 */
	TaskFinishListener authListener;
	private com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential credential;

	public GoogleDriveBrowser(Activity activity) {
		this.activity = activity;
		// Null when nothing was saved, which sends a reload to the account chooser; the key must
		// match setAccountName.
		this.accountName = this.activity.getPreferences(Context.MODE_PRIVATE).getString("GoolgeAccount", null);	
	}

	private static Drive buildDrive(com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential credential) {
		Drive.Builder builder = new Drive.Builder(com.google.api.client.extensions.android.http.AndroidHttp.newCompatibleTransport(), new com.google.api.client.json.gson.GsonFactory(), credential);
		// A set drive.root.url points the client at another Drive server; unset, the library's default stays.
		return builder.setRootUrl(System.getProperty("drive.root.url", builder.getRootUrl())).build();
	}
	
	void requestAuthorization(com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException e) {
		// Request code 2 tells this result apart from the account chooser's 1.
		activity.startActivityForResult(e.getIntent(), 2);
	}	
	
	void setLoading(boolean loading) {
		if (this.listener != null) this.listener.onChanged(loading);
	}
	
	/**
	 * Uses the credential that load creates; a null name leaves the current client in place.
	 */
	private void initDrive(String name) {
		if (name != null) {
			this.credential.setSelectedAccountName(name);
			this.drive = buildDrive(this.credential);
		}		
	}
	
	final void startBrowseTask() {
		task = new DriveBrowseTask(this.drive, this.filter, new GoogleDriveCallback(this));
		// Each request asks for at most 18 entries, so batches arrive in pages of that size or
		// smaller.
		task.setMaxResults(18);
		task.execute(this.folderId);		
	}
	
	final void clearItems() {
		if (this.items != null)
			this.items.clear();
	}
	
	private void startAccountChooser() {
        activity.startActivityForResult(credential.newChooseAccountIntent(), 1);		
	}
	
	/**
	 * True only if the saved name equals one of the Google accounts registered on this device.
	 */
	final boolean hasAccount() {
		boolean result = false;
		Account[] accounts = AccountManager.get(this.activity).getAccountsByType("com.google");
        for (Account account : accounts) {
            if (account.name.compareTo(this.accountName) == 0) {
                result = true;
                break;
            }
        } 
		return result;
	}
	
	final void showError() {
		android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this.activity);
		builder.setTitle(R.string.Error);
		builder.setMessage(R.string.An_error_occurs_Please_try_again_later);
		// Retry restarts the listing; OK only closes the dialog.
		builder.setPositiveButton(R.string.Retry, new DriveRetryClickListener(this));
		builder.setNegativeButton(R.string.OK, new CancelClickListener(this));
		AlertDialog dialog = builder.show();
		dialog.setCanceledOnTouchOutside(false);
	}
	
	@Override
	public FileItem getFile(int position) {
		// Out-of-range positions and a browser never loaded give null instead of an exception.
		return (this.items == null || position >= this.items.size() || position < 0) ? null : this.items.get(position);
	}
	
	@Override
	public String getPath() {
		return this.folderId;
	}

	public void setAuthListener(TaskFinishListener listener) {
		authListener = listener;
	}

	@Override
	public void setListener(RefreshListener listener) {
		this.listener = listener;
	}
	
	@Override
	public void sortFiles(SortField sortBy, SortOrder sortOrder) {
		// Folders and files are sorted apart; increasing order puts folders first and decreasing
		// puts them last, so the whole list reverses as one.
		ArrayList<FileItem> folders = new ArrayList<FileItem>();
		ArrayList<FileItem> files = new ArrayList<FileItem>();
		for (FileItem item : this.items) {
			if (item.getKind() == FileKind.Folder) folders.add(item);
			else files.add(item);
		}

		FileComparator fileComparator = new FileComparator(sortBy, sortOrder);
		Collections.sort(folders, fileComparator);
		Collections.sort(files, fileComparator);

		this.items.clear();
		if (sortOrder == SortOrder.INCREASE) {
			this.items.addAll(folders);
			this.items.addAll(files);
		} else {
			this.items.addAll(files);
			this.items.addAll(folders);
		}
		folders.clear();
		files.clear();
		// Sorting is the last step of a listing, so the listener is told loading has stopped.
		setLoading(false);
	}	

	public void setAccountName(String name) {
		// Save the name for account selection
		SharedPreferences.Editor editor = activity.getPreferences(Context.MODE_PRIVATE).edit();
		editor.putString("GoolgeAccount", name);
		// commit writes synchronously, so the name is stored before the client is rebuilt.
		editor.commit();
		initDrive(name);
		this.accountName = name;
	}
	
	@Override
	public void search(String filter, boolean isCanceled) {
		// Empty filters and cancelled searches are ignored. keepSearchKey=true keeps the new filter
		// through load().
		if (filter != null && filter.length() > 0 && !isCanceled) {
			this.filter = filter;
			clearItems();
			load(this.folderId, true, true, this.sortField, this.sortOrder);
		}
	}
	
	@Override
	public void load(String folderId, boolean reload, boolean keepSearchKey, SortField sortField, SortOrder sortOrder) {
		this.folderId = folderId;
		// Only keepSearchKey keeps the current search filter; a plain load clears it.
		this.filter = keepSearchKey ? this.filter : null;
		this.sortField = sortField;
		this.sortOrder = sortOrder;
		// A fresh list, so the previous folder's entries are not mixed into this one.
		this.items = new ArrayList<FileItem>();
		
		// Without reload, an empty list is shown and Drive is not contacted.
		if (!reload) {
			clearItems();
			setLoading(false);
		} else {
			if (task != null && task.isCancelled() == false) {
				// cancel(false) lets the current request end, but the task then stops publishing
				// and its onPostExecute is skipped.
				task.cancel(false);
			}
			
			// A new credential with the full Drive scope is made on each reload.
			credential = com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential.usingOAuth2(this.activity, java.util.Collections.singleton("https://www.googleapis.com/auth/drive"));
			if (accountName != null) {
				initDrive(accountName);
				startBrowseTask();
				setLoading(true);
			} else {
				// No listing starts here; the chooser's result comes back with request code 1.
				startAccountChooser();
				setLoading(false);
			}
		}
	}

	@Override
	public int getCount() {
		// Zero before the first load.
		return (this.items == null) ? 0 : this.items.size() ;
	}
	
	/**
	 * Keeps the folder, filter and sort, and reuses the current client without rebuilding it.
	 */
	public void refresh() {
		// As load(): a listing still running stops, and the items shown go before the new listing.
		if (task != null && task.isCancelled() == false) {
			task.cancel(false);
		}
		clearItems();
		startBrowseTask();
		setLoading(true);
	}	
	
	public String getAccountName() {
		// Empty rather than null, so callers need no null check.
		return (this.accountName == null) ? "" : this.accountName;
	}

	@Override
	public String getSearchKey() {
		return this.filter;
	}

	@Override
	public SortField getSortBy() {
		return this.sortField;
	}

	@Override
	public SortOrder getSortOrder() {
		return this.sortOrder;
	}

	public Drive getDrive() {
		return GoogleDriveBrowser.drive;
	}
}
