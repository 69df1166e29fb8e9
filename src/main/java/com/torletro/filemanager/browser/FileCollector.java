/*
 * Sorts FileItems of kind File into a PDF set and an image set by extension, ignoring case. The
 * getters return the live sets, so add, remove and clear are seen by earlier callers, and a set
 * holds each item once under FileItem equality.
 */
package com.torletro.filemanager.browser;

import java.util.HashSet;
import java.util.Set;

import com.torletro.filemanager.Util.FileUtils;
import com.torletro.filemanager.browse.FileItem;
import com.torletro.filemanager.browse.FileKind;

/**
 * Collects specific type of files
 */
class FileCollector {
	FileCollector(FileBrowser parent) {
		this.outer = parent;
		this.imageFiles = new HashSet<FileItem>();
		this.pdfFiles = new HashSet<FileItem>();
	}

	public void clear() {
		imageFiles.clear();
		pdfFiles.clear();
	}

	/**
	 * add images/pdfs
	 */
	public void add(FileItem i) {
		// Items that are not of kind File, and files with other extensions, are ignored.
		if (i.getKind() == FileKind.File) {
			String fileExtn = FileUtils.getFileExtension(i.getName());

			if (fileExtn.equalsIgnoreCase("pdf"))       pdfFiles.add(i);
			else { if (    fileExtn.equalsIgnoreCase("jpg")  ||
					fileExtn.equalsIgnoreCase("jpeg") ||
					fileExtn.equalsIgnoreCase("png") )    imageFiles.add(i);
			}
		}
	}
	public Set<FileItem> getImageFiles() { return imageFiles; }

	/**
	 * Removes the item from both sets because it is not tracked which set it went into.
	 */
	public void remove(FileItem item) {
		imageFiles.remove(item);
		pdfFiles.remove(item);
	}
	public Set<FileItem> getPdfFiles() { return pdfFiles; }

	private Set<FileItem> imageFiles;
	private Set<FileItem> pdfFiles;
	final FileBrowser outer;
}
