/*
 * Tells folders from files; browsers group items by it when sorting.
 */
package com.torletro.filemanager.browse;

public enum FileKind {
	Folder,
	File,
}
