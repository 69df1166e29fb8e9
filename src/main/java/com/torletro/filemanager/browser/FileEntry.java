/*
 * Holds a path, a display title and a search flag with its query, bound to the given FileBrowser.
 */
package com.torletro.filemanager.browser;

class FileEntry {
	final FileBrowser outer;
	public String path;
	public String title;
	public boolean isSearch;
	public String searchQuery;

	public FileEntry(FileBrowser parent,
					 String path,
					 String title,
					 boolean isSearch,
					 String searchQuery) {
		this.outer = parent;
		this.path = path;
		this.title = title;
		this.isSearch = isSearch;
		this.searchQuery = searchQuery;
	}
}
