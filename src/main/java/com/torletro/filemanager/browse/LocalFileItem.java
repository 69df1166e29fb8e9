/*
 * Describes one entry of the local file system by its parent folder and its name, with kind and
 * modified time fixed when the item is built.
 */
package com.torletro.filemanager.browse;

import android.app.Activity;

import com.torletro.filemanager.Util.PreferencesUtil;

import java.io.File;

public class LocalFileItem extends FileItem{
	FileKind kind;
	FileCategory category;
	long modified;
	
	// parentPath is the folder path without the file name
	String name, parentPath;
	
	/**
	 * Kind and modified time are read once here, so later changes on disk do not show in them;
	 * getSize reads the length on each call.
	 */
	public LocalFileItem(String name, String parentPath) {
		this.name = name;
		this.parentPath = parentPath;
		File file = getFile();
		kind = file.isDirectory() ? FileKind.Folder : FileKind.File;
		modified = file.lastModified();
	}
	
	@Override
	public String getName() {
		return name;
	}

	@Override
	public void setCategory(FileCategory category) {
		this.category = category;
	}
	
	@Override
	public FileKind getKind() {
		return kind;
	}

	@Override
	public FileCategory getCategory() {
		return category;
	}

	/**
	 * Joins the parts with "/", so parent "/sdcard" and name "a.txt" give "/sdcard/a.txt".
	 */
	@Override
	public String getPath() {
		return parentPath + "/" + name;
	}
	
	public String getParentPath() {
		return parentPath;
	}

	@Override
	public long getSize() {
		File file = getFile();
		return file.length();
	}
	
	public File getFile() {
		return new File(getPath());
	}

	@Override
	public long getModified() {
		return modified;
	}
	
	/**
	 * Returns 0 without an activity. Otherwise it parses the preference stored under key in
	 * "recently_opened_list", which must hold decimal text or Long.valueOf throws.
	 */
	public long getLastOpened(Activity activity, String key) {
		if (activity == null)
			return 0L;
		return Long.valueOf(PreferencesUtil.getPreference(activity, "recently_opened_list", key));
	}
}
