package com.torletro.filemanager.browser;

/**
 * Plain holder for one listed entry, where only the controller reference is final.
 */
class FileEntry {
	final FileBrowser outer;
	public String title;
	public String path;
	public boolean folder;
	public String mimeType;

	public FileEntry(FileBrowser parent,
					 String title,
					 String path,
					 boolean folder,
					 String mimeType) {
		this.outer = parent;
		this.title = title;
		this.path = path;
		this.folder = folder;
		this.mimeType = mimeType;
	}
}
