package com.torletro.filemanager.browse;

/**
 * Sort order.
 * 
 */
public enum SortOrder {
	/** Increase */
	INCREASE,
	/** Decrease */
	DECREASE
}
