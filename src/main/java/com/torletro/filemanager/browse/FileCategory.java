/*
 * Categories a file item can be tagged with through setCategory.
 */
package com.torletro.filemanager.browse;

public enum FileCategory {
	Unknown,
	Music,
	Video,
	Image,
	Pdf,
	Apk,
}
