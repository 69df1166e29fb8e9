/*
 * Declares what a file list needs: loading a path with sort settings, searching within it,
 * re-sorting, and reading files by position. A RefreshListener is registered through setListener.
 */
package com.torletro.filemanager.browse;

/**
 * Shared by the local, recent and Box browsers. Each returns null from getFile for a position out
 * of range.
 */
public abstract class StorageBrowser {
	public abstract FileItem getFile(int position);
	public abstract String getPath();
	public abstract void search(String searchKey, boolean isCanceled);
	public abstract void load(String path, boolean needUpdate, boolean keepSearchKey, SortField sortBy, SortOrder sortOrder);
	public abstract void setListener(RefreshListener listener);
	public abstract void sortFiles(SortField sortBy, SortOrder sortOrder);
	/**
	 * Valid positions for getFile run from 0 to getCount() - 1.
	 */
	public abstract int getCount();
	public abstract String getSearchKey();
	public abstract SortField getSortBy();
	public abstract SortOrder getSortOrder();
}
