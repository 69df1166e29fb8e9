/*
 * Browses a Box folder for the storage browser interface. load stores the folder id, search key
 * and sort settings, then either starts a BoxSearchTask with the saved token or opens the login
 * activity. The task reports through a BoxLoadCallback, which appends batches to files, sorts on
 * completion and sends errors back here to a dialog, the login screen or the auth-error listener.
 * The account and token live in the "prefs" shared preferences and are read in the constructor and
 * again before each listing. Listeners hear of each change through notifyChanged, whose flag tells
 * whether a load is still running.
 */
package com.torletro.filemanager.browse;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.box.androidlib.a_2;
import com.torletro.filemanager.HPF130219_01.R;
import com.torletro.filemanager.app.BoxActivity;

import java.util.ArrayList;
import java.util.Collections;

public class BoxBrowser extends StorageBrowser{
	private Activity activity;
	private String account;
	private String path;
	private String authToken;
	private RefreshListener listener;
	/**
	 * Notified by BoxLoadCallback when a load fails with IllegalArgumentException; it may stay
	 * null.
	 */
	AuthErrorListener authErrorListener;
	ArrayList<FileItem> files;
	/**
	 * The listing in progress; BoxLoadCallback.onFinished clears it, and load and refresh cancel
	 * it before starting another.
	 */
	BoxSearchTask loadTask;
	/**
	 * When set, the listing is a search, and BoxLoadCallback leaves its results unsorted on
	 * completion.
	 */
	String searchKey;
	SortField sortBy;
	SortOrder sortOrder;
	
	/**
	 * BoxLogoutListener also logs under this tag.
	 */
	final static String TAG = BoxBrowser.class.getSimpleName();

	public BoxBrowser(Activity activity) {
		this.activity = activity;
		
		SharedPreferences prefs = activity.getSharedPreferences("prefs", Context.MODE_PRIVATE);
		account = prefs.getString("BoxAccount", null);
		authToken = prefs.getString("AUTH_TOKEN", null);
	}
	
	void startAuthIntent(com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException e) {
		// Request code 2 lets the activity tell this result apart from the Box login, which uses
		// 3.
		activity.startActivityForResult(e.getIntent(), 2);
	}
	
	void notifyChanged(boolean isLoading) {
		if (listener != null)
			listener.onChanged(isLoading);
	}
	
	final void loadFiles() {
		SharedPreferences prefs = activity.getSharedPreferences("prefs", Context.MODE_PRIVATE);
		// The token is read again from preferences, so one saved by the login activity after this
		// browser was built is still used.
		String authToken = prefs.getString("AUTH_TOKEN", null);
		// path must hold decimal text, as BoxFileItem.getPath produces; for example "12345" gives
		// 12345, and non-numeric text throws NumberFormatException.
		long folderId = Long.valueOf(path);
		loadTask = new BoxSearchTask(authToken, folderId, searchKey, new BoxLoadCallback(this));
		loadTask.execute(new String[0]);
	}
	
	final void openBoxLogin() {
		Intent intent = new Intent(activity, BoxActivity.class);
		activity.startActivityForResult(intent, 3);
	}
	
	final void showError() {
		AlertDialog.Builder errorPrompt = new AlertDialog.Builder(activity);
		errorPrompt.setTitle(R.string.Error);
		errorPrompt.setMessage(R.string.An_error_occurs_Please_try_again_later);
		errorPrompt.setPositiveButton(R.string.Retry,
				new BoxRetryClickListener(this));
		errorPrompt.setNegativeButton(R.string.OK,
				new DismissClickListener(this));
		errorPrompt.show();
	}
	
	final void clearFiles() {
		if(files != null)
			files.clear();
	}
	
	@Override
	public FileItem getFile(int position) {
		if (files == null || position >= files.size() || position < 0)
			return null;
		return files.get(position);
	}

	@Override
	public String getPath() {
		return path;
	}
	
	public void setAuthErrorListener(AuthErrorListener authErrorListener) {
		this.authErrorListener = authErrorListener;
	}

	@Override
	public void setListener(RefreshListener listener) {
		this.listener = listener;
	}
	
	@Override
	public void sortFiles(SortField sortBy, SortOrder sortOrder) {
		ArrayList<FileItem> folders = new ArrayList<FileItem>();
		ArrayList<FileItem> normal_files = new ArrayList<FileItem>();
		// collect folder and normal file
		for(FileItem file : files) {
			if (file.getKind() == FileKind.Folder)
				folders.add(file);
			else
				normal_files.add(file);
		}
		// sort folder and normal file
		FileComparator comp = new FileComparator(sortBy, sortOrder);
		Collections.sort(folders, comp);
		Collections.sort(normal_files, comp);
		// remove all files and add again
		files.clear();
		// Increase puts folders before files and decrease puts files before folders, each group in
		// the comparator's order; e.g. decrease on [dirA, x.txt] gives [x.txt, dirA].
		if(sortOrder == SortOrder.INCREASE) {
			files.addAll(folders);
			files.addAll(normal_files);
		} else {
			files.addAll(normal_files);
			files.addAll(folders);
		}
		folders.clear();
		normal_files.clear();
		notifyChanged(false);
	}
	
	/**
	 * A null account first logs out the current token. Both values are then written with commit,
	 * which finishes before returning, so a later read sees them.
	 */
	public void setAccount(String account, String token) {
		if(account==null) {
			// The logout uses the token still held in authToken, so it has to run before authToken
			// is replaced below.
			a_2
				.a("YOUR_BOX_API_KEY")
				.a(authToken, new BoxLogoutListener(this));
		}
		
		SharedPreferences prefs = activity.getSharedPreferences("prefs", Context.MODE_PRIVATE);
    	SharedPreferences.Editor prefsEditor = prefs.edit();
    	prefsEditor.putString("BoxAccount", account);
    	prefsEditor.putString("AUTH_TOKEN", token);
    	prefsEditor.commit();
    	this.account = account;
    	authToken = token;
	}
	
	@Override
	public void search(String searchKey, boolean isCanceled) {
		// A null or empty key, or a cancel, leaves the current listing as it is.
		if (searchKey == null || searchKey.length() == 0 || isCanceled)
			return;
		this.searchKey = searchKey;
		clearFiles();
		// Passing keepSearchKey as true makes load keep the key just stored, so the task searches
		// instead of listing.
		load(path, true, true, sortBy, sortOrder);
	}
	
	@Override
	public void load(String folderId, boolean needUpdate,
			boolean keepSearchKey, SortField sortBy, SortOrder sortOrder) {
		path = folderId;
		// Without keepSearchKey the key is dropped and the folder is listed plainly.
		searchKey = keepSearchKey ? searchKey : null;
		this.sortBy = sortBy;
		this.sortOrder = sortOrder;
		// A fresh list replaces the old one, so getCount reports zero until results arrive.
		files = new ArrayList<FileItem>();
		// Without needUpdate nothing is fetched and listeners see an empty folder that is not
		// loading.
		if (!needUpdate) {
			clearFiles();
			notifyChanged(false);
		} else {
			if (loadTask != null && !loadTask.isCancelled())
				loadTask.cancel(false);
			// With no token yet, the login activity opens under request code 3 and nothing is
			// loaded.
			if(authToken != null) {
				loadFiles();
				notifyChanged(true);
			} else {
				openBoxLogin();
				notifyChanged(false);
			}
		}
	}

	@Override
	public int getCount() {
		return files != null ? files.size() : 0;
	}
	
	/**
	 * Lists the folder anew: a listing still running stops, and the items shown go first.
	 */
	public void refresh() {
		if (loadTask != null && !loadTask.isCancelled())
			loadTask.cancel(false);
		clearFiles();
		loadFiles();
		notifyChanged(true);
	}

	public String getAccount() {
		// A null account becomes an empty string, so callers can show it directly.
		return account != null ? account : "";
	}
	
	@Override
	public String getSearchKey() {
		return searchKey;
	}

	@Override
	public SortField getSortBy() {
		return sortBy;
	}

	@Override
	public SortOrder getSortOrder() {
		return sortOrder;
	}
}
