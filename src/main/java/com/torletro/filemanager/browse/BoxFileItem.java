/*
 * Wraps either a Box file object or a Box folder object and answers each FileItem query from
 * whichever one kind selects.
 */
package com.torletro.filemanager.browse;

public class BoxFileItem extends FileItem{
	FileKind kind;
	FileCategory category;
	com.box.androidlib.a.a boxFile;
	com.box.androidlib.a.b boxFolder;
	
	/**
	 * kind must be File for this constructor and Folder for the other; a mismatch leaves the
	 * selected object null, so most getters throw NullPointerException.
	 */
	public BoxFileItem(com.box.androidlib.a.a boxFile, FileKind kind) {
		this.boxFile = boxFile;
		this.kind = kind;
	}

	public BoxFileItem(com.box.androidlib.a.b boxFolder, FileKind kind) {
		this.boxFolder = boxFolder;
		this.kind = kind;
	}

	@Override
	public String getName() {
		return kind == FileKind.File ? boxFile.b() : boxFolder.b();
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
	 * The long from a() becomes decimal text, which BoxBrowser.load parses back with Long.valueOf
	 * when this item is opened as a folder.
	 */
	@Override
	public String getPath() {
		return kind == FileKind.File ? Long.toString(boxFile.a()) :
								Long.toString(boxFolder.a());
	}
	
	public String getParentPath() {
		return kind == FileKind.Folder? boxFolder.d() + "/" + boxFolder.b() : "";
	}

	@Override
	public long getSize() {
		return kind == FileKind.File ? boxFile.d() : boxFolder.e();
	}
	
	public com.box.androidlib.a.a getBoxFile() {
		return boxFile;
	}

	@Override
	public long getModified() {
		return kind == FileKind.File ? boxFile.c() : boxFolder.c();
	}
}
