/*
 * Kinds of storage a StorageLocation can have; isSameAs treats GOOGLE specially.
 */
package com.torletro.filemanager.browse;

public enum StorageType {
	LOCAL,
	HDD,
	SDCARD,
	USB,
	GOOGLE,
	BOX,
	SHAREDFOLDER
}
