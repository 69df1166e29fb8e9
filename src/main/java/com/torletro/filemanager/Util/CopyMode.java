/*
 * Selects how uniqueFileName handles a clashing name: DOWNLOAD continues an existing (n) suffix.
 */
package com.torletro.filemanager.Util;

public enum CopyMode {
	COPY,
	DOWNLOAD
	
}
