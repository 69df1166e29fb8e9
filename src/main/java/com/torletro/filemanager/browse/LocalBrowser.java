/*
 * Lists and searches folders on the device's file system and keeps the current results for an
 * adapter to read by position. load records the path, search key and sort settings, empties files
 * and starts a LoadFilesTask. On a worker thread that task either lists the folder with listFiles
 * or walks it with searchFiles, and hands the list back through setFileList. Most accessors of
 * files, path and the sort settings are synchronized because the worker and the UI thread share
 * them. Searches post a RefreshRunnable to searchHandler after each folder, and the end of the
 * task tells listeners that loading has stopped.
 */
package com.torletro.filemanager.browse;

import android.os.Handler;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

public class LocalBrowser extends StorageBrowser{
	/**
	 * Read by LoadFilesTask on its worker thread; when set, the task searches instead of listing.
	 */
	String searchKey;
	SortField sortBy;
	SortOrder sortOrder;
	private String path;
	/**
	 * Null while a load runs or when the path could not be listed; getCount then reports zero.
	 */
	private ArrayList<FileItem> files;
	private RefreshListener listener;
	private Handler searchHandler;
	private boolean keepSearchKey;
	/**
	 * Checked by searchFiles between entries and between directories; a true value ends the walk.
	 */
	private boolean cancelled;
	private static final String TAG = LocalBrowser.class.getSimpleName();
	
	public LocalBrowser() {
		super();
		// The no-argument Handler binds to the looper of the thread that builds this browser, so
		// refreshes posted from a search run there.
		searchHandler = new Handler();
	}
	
	/**
	 * Returns null when File.list gives null, as for a path that is not a readable directory.
	 * Otherwise folders come before files for increase and after them for decrease, each group
	 * sorted by FileComparator. Example: entries b.txt, Docs and a.txt with increase give Docs
	 * first, then the two files in the comparator's order.
	 */
	public static ArrayList<FileItem> listFiles(String path, SortField sortBy, SortOrder sortOrder) {
		ArrayList<FileItem> files = new ArrayList<FileItem>();
		ArrayList<FileItem> folders = new ArrayList<FileItem>();
		ArrayList<FileItem> normal_files = new ArrayList<FileItem>();
		File root = new File(path);
		String[] filename = root.list();
		if (filename == null)
			files = null;
		else {
			for (int i = 0; i < filename.length; i++) {
				LocalFileItem temp = new LocalFileItem(filename[i], path);
				if (temp.getKind() == FileKind.Folder)
					folders.add(temp);
				else
					normal_files.add(temp);
			}
			FileComparator comp = new FileComparator(sortBy, sortOrder);
			Collections.sort(folders, comp);
			Collections.sort(normal_files, comp);
			if(sortOrder == SortOrder.INCREASE) {
				files.addAll(folders);
				files.addAll(normal_files);
			} else {
				files.addAll(normal_files);
				files.addAll(folders);
			}
			folders.clear();
			normal_files.clear();
		}
		return files;
	}
	
	/**
	 * The test compares references, and load replaces this.path, so a task started for an earlier
	 * path leaves files alone.
	 */
	synchronized void setFileList(String path, ArrayList<FileItem> files) {
		// only change when the loading item is the same as current item
		if (this.path == path)
			this.files = files;
	}
	
	@Override
	public synchronized FileItem getFile(int position) {
		if (files == null || position >= files.size() || position < 0)
			return null;
		return files.get(position);
	}

	@Override
	public synchronized String getPath() {
		return path;
	}

	@Override
	public void setListener(RefreshListener listener) {
		this.listener = listener;
	}
	
	/**
	 * Synchronized with setFileList, as the list is sorted in place.
	 */
	@Override
	public synchronized void sortFiles(SortField sortBy, SortOrder sortOrder) {
		// The order is stored so a later reload, for example from search, keeps it. A list still
		// loading, or a path that could not be listed, has nothing to sort.
		this.sortBy = sortBy;
		this.sortOrder = sortOrder;
		if (files == null)
			return;
		ArrayList<FileItem> folders = new ArrayList<FileItem>();
		ArrayList<FileItem> normal_files = new ArrayList<FileItem>();
		for(FileItem file : files) {
			if (file.getKind() == FileKind.Folder)
				folders.add(file);
			else
				normal_files.add(file);
		}
		FileComparator comp = new FileComparator(sortBy, sortOrder);
		Collections.sort(folders, comp);
		Collections.sort(normal_files, comp);
		files.clear();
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
	 * Walks breadth first from path, taking directories from the front of remainList and adding
	 * subdirectories to its end; a directory whose listing is null is skipped. Only the file name
	 * is lowercased before the substring test, so the key is matched as given; e.g. key "rep"
	 * matches "Report.txt". Each hit keeps the directory it was found in as its parent path, not
	 * the search root.
	 */
	public void searchFiles(String path, String searchKey, SortField sortBy, SortOrder sortOrder) {
		Log.d(TAG, "getSearchFileList path: " + path + " ,searchKey: " + searchKey);
		File root;
		final ArrayList<FileItem> result = new ArrayList<FileItem>();
		ArrayList<File> remainList= new ArrayList<File>();
		root = new File(path);
		remainList.add(root);
		while(remainList.size()>0 && !cancelled)
		{
			root = remainList.remove(0);
			Log.d(TAG, "getSearchFileList root: " + root);
			if(root==null) Log.d(TAG, "getSearchFileList: root==null");
			File filelist[] = root.listFiles();
			if(filelist==null) {
				Log.d(TAG, "getSearchFileList: filelist==null");
				continue;
			} 
			
			for(File subFile : filelist)
			{
				if(subFile==null) Log.d(TAG, "getSearchFileList: file==null");
				// A cancel seen partway through a directory returns at once, without publishing
				// that directory's hits.
				if(cancelled) {
					Log.w(TAG, "Cancel searching...");
					return;
				}
				
				// Directories are queued and can also match by name, so a matching folder is both
				// listed and searched.
				if(subFile.isDirectory())
				{
					remainList.add(subFile);
				}
				
				if(subFile.getName().toLowerCase().contains(searchKey))
				{
					Log.d(TAG, "getSearchFileList: file.getName()= " + subFile.getName());
					Log.d(TAG, "getSearchFileList: root.getAbsolutePath()= " + root.getAbsolutePath());
					result.add(new LocalFileItem(subFile.getName(), root.getAbsolutePath()));
				}
			}
			Log.d(TAG, "getSearchFileList: setFileItemList(path, result= " + result);
			// After each directory a copy of the partial results is published and a refresh is
			// posted, so hits appear while the walk goes on adding to its own list.
			setFileList(path, new ArrayList<FileItem>(result));
			if(searchHandler==null) Log.d(TAG, "getSearchFileList: searchHandler==null");
			searchHandler.post(new RefreshRunnable(this));
		}
		if(remainList==null) Log.d(TAG, "getSearchFileList: remainList==null");
		remainList.clear();
	}

	@Override
	public void search(String searchKey, boolean isCanceled) {
		// The flag is stored before the early return, so a cancel reaches a walk already running
		// even though nothing reloads.
		cancelled = isCanceled;
		if (searchKey == null || searchKey.length() == 0 || isCanceled)
			return;
		this.searchKey = searchKey;
		// Passing keepSearchKey as true keeps the key just stored, so the task searches instead of
		// listing.
		load(path, true, true, sortBy, sortOrder);
	}
	
	@Override
	public void load(String path, boolean reload, boolean keepSearchKey, SortField sortBy, SortOrder sortOrder) {
		synchronized (this) {
			this.path = path;
			this.keepSearchKey = keepSearchKey;
			searchKey = keepSearchKey ? searchKey : null;
			this.sortBy = sortBy;
			this.sortOrder = sortOrder;
			// Clearing files makes getCount zero and getFile null until the task hands back a
			// list.
			files = null;
			// The task reads path, searchKey and the sort settings when it runs, and these are set
			// just above.
			new LoadFilesTask(this).execute(this.path);
		}
		// Listeners hear that loading is true now, and false from the task's onPostExecute.
		notifyChanged(true);
	}
	
	protected void notifyChanged(boolean loading) {
		if(listener != null)
			listener.onChanged(loading);
	}
	
	/**
	 * Rejects a null or empty name, any name holding one of \ / : * ? " < > |, and a name already
	 * used in the parent folder. The rename goes through the name plus ".temp": e.g. a.txt to
	 * b.txt moves a.txt to b.txt.temp, then to b.txt. If the first step fails, the original file
	 * is renamed directly.
	 */
	public boolean renameFile(LocalFileItem item, String newName) {
		boolean success = false;
		if (newName == null || newName.isEmpty() ||
			newName.contains("\\") || newName.contains("/") ||
			newName.contains(":") || newName.contains("*") ||
			newName.contains("?") || newName.contains("\"") ||
			newName.contains("<") || newName.contains(">") ||
			newName.contains("|"))
			return success;
		// Check for file with the same name
		// if found, stop and return false
		File toRename, tempFile;
		File folder = new File(item.getParentPath());
		// folder.list gives the bare names in the item's parent, and equals compares them with
		// newName case-sensitively.
		for (String filename : folder.list()) {
			if (newName.equals(filename)) {
				Log.w(TAG, "Rename error: '" + filename + "' is exist");
				return success;
			}
		}
		// rename through a temporary name first, then to the final name
		toRename = item.getFile();
		tempFile = new File(item.getParentPath() + "/" + newName + ".temp");
		success = toRename.renameTo(tempFile);
		if (tempFile != null && !success) {
			Log.e(TAG, "Cannot rename file " + toRename.getAbsolutePath() + " to " +
						tempFile.getAbsolutePath());
		}
		toRename = new File(item.getParentPath() + "/" + newName);
		if (tempFile != null && success)
			success = tempFile.renameTo(toRename);
		else
			success = item.getFile().renameTo(toRename);
		// Success reloads path, the folder being browsed, which is not the item's parent when a
		// search hit from a subfolder is renamed.
		if (success)
			new LoadFilesTask(this).execute(path);
		else
			Log.e(TAG, "Cannot rename file " + item.getPath() + " to " +
						toRename.getAbsolutePath());
		
		return success;
	}
	
	/**
	 * Creates newName inside the current path after the same character check as renameFile,
	 * without the empty-name check. mkdir returns false, and so does this method, when the folder
	 * already exists or its parent is missing.
	 */
	public boolean createFolder(String newName) {
		boolean success = true;
		if (newName.contains("\\") || newName.contains("/") ||
				newName.contains(":") || newName.contains("*") ||
				newName.contains("?") || newName.contains("\"") ||
				newName.contains("<") || newName.contains(">") ||
				newName.contains("|"))
			return false;
		File createFolder = new File(path + "/" + newName);
		if (createFolder.mkdir())
			new LoadFilesTask(this).execute(path);
		else {
			success = false;
			Log.e(TAG, "Cannot create folder " + createFolder.getAbsolutePath());
		}
		return success;
	}

	@Override
	public synchronized int getCount() {
		return files != null ? files.size() : 0;
	}

	/**
	 * Re-runs the task on the current path without clearing files or signalling a load start, so
	 * the old list stays visible until the new one arrives.
	 */
	public void refresh() {
		new LoadFilesTask(this).execute(path);
	}
	
	@Override
	public synchronized String getSearchKey() {
		return searchKey;
	}

	@Override
	public synchronized SortField getSortBy() {
		return sortBy;
	}

	@Override
	public synchronized SortOrder getSortOrder() {
		return sortOrder;
	}
}
