package com.torletro.filemanager.browse;

import android.app.Activity;

import com.torletro.filemanager.Util.PreferencesUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;

/**
 * Lists recently opened files, rebuilt from the "recently_opened_list" preferences. Each key is a
 * full path, and at most MAX_SIZE entries are kept.
 */
public class RecentFileBrowser extends StorageBrowser{
	private Activity activity;
	private static String TAG = RecentFileBrowser.class.getSimpleName();
	private static int MAX_SIZE = 20;
	private ArrayList<LocalFileItem> recentFiles;
	private RefreshListener listener;
	
	public RecentFileBrowser(Activity activity) {
		this.activity = activity;
		recentFiles = new ArrayList<LocalFileItem>();
	}
	
	/**
	 * Removes entries from the end of the list, which load sorts newest first, along with their
	 * preference keys, so they do not return on the next load. Example: 23 entries lose the 3
	 * opened longest ago.
	 */
	private void trimToLimit() {
		while(getCount() > MAX_SIZE) {
			PreferencesUtil.removePreference(activity, "recently_opened_list",
					recentFiles.get(getCount() - 1).getPath());
			recentFiles.remove(getCount() - 1);
		}
	}
	
	@Override
	public FileItem getFile(int position) {
		return recentFiles != null && position < recentFiles.size() && position >= 0 ?
				recentFiles.get(position) : null;
	}

	@Override
	public String getPath() {
		return null;
	}

	@Override
	public void setListener(RefreshListener listener) {
		this.listener = listener;
	}

	@Override
	public void sortFiles(SortField sortBy, SortOrder sortOrder) {
		// Uses the activity-aware comparator and, unlike the other browsers, sends no
		// notification.
		FileComparator comp = new FileComparator(activity, sortBy, sortOrder);
		Collections.sort(recentFiles, comp);
	}

	@Override
	public void search(String searchKey, boolean isCanceled) {
		// Searching does nothing here and sends no notification.
		return;
	}

	@Override
	public void load(String localPath, boolean reload, boolean keepSearchKey, SortField sortBy, SortOrder sortOrder) {
		recentFiles.clear();
	    for (Map.Entry<String, ?> entry : PreferencesUtil.getAllPreferences(activity,
	    		"recently_opened_list").entrySet()) {
	    	String path = entry.getKey();
	        recentFiles.add(new LocalFileItem(
	        		path.substring(path.lastIndexOf("/") + 1, path.length()),
	        		path.substring(0, path.lastIndexOf("/"))));
	    }
		// Trimming takes the newest first order, so the entries dropped are the ones opened longest
		// ago; the rest then take the chosen order.
		sortFiles(SortField.RECENT_OPEN, SortOrder.DECREASE);
		trimToLimit();
		sortFiles(sortBy, sortOrder);
		notifyChanged(false);
	}
	
	protected void notifyChanged(boolean loading) {
		if(listener != null)
			listener.onChanged(loading);
	}

	@Override
	public int getCount() {
		return recentFiles != null? recentFiles.size() : 0;
	}

	@Override
	public String getSearchKey() {
		return null;
	}

	@Override
	public SortField getSortBy() {
		return null;
	}

	@Override
	public SortOrder getSortOrder() {
		return null;
	}
	
	/**
	 * After clear, recentFiles is null. getFile and getCount handle that, but load must not be
	 * called again.
	 */
	public void clear() {
		if(recentFiles != null){
			recentFiles.clear();
			recentFiles = null;
		}
	}
}
