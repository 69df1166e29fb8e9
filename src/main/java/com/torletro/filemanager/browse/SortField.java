package com.torletro.filemanager.browse;

/**
 * Field to sort items by.
 * 
 */
public enum SortField {
	/** Sort by name */
	NAME,
	/** Sort by size */
	SIZE,
	/** Sort by last modified time stamp */
	LAST_MODIFIED_DATE,
	/** Sort by recent open time stamp */
	RECENT_OPEN;
}
