/*
 * Common view of an entry that browsers list and sort; LocalFileItem and BoxFileItem implement it.
 */
package com.torletro.filemanager.browse;

public abstract class FileItem {
	public abstract String getName();
	public abstract void setCategory(FileCategory category);
	public abstract FileKind getKind();
	public abstract FileCategory getCategory();
	public abstract String getPath();
	public abstract long getSize();
	public abstract long getModified();
}
