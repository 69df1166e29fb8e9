/*
 * Every field except cancelled is fixed at construction; cancelled starts false and can be set
 * later.
 */
package com.torletro.filemanager.browse;

/**
 * Body of the messages FileOperationTask sends to its FileOperationHandler. For a typed failure
 * (what 4), type says which one, path holds the source and name the target or failed file; value
 * carries a count or byte total.
 */
class FileMessage {
	final FileAction action;
	final int type;
	final String path;
	final String name;
	final long value;
	/**
	 * The only mutable field, left false by the constructor.
	 */
	boolean cancelled;

	FileMessage(FileAction action, int type, String path, String name, long value) {
		this.action = action;
		this.type = type;
		this.path = path;
		this.name = name;
		this.value = value;
	}
}
