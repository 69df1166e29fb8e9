/*
 * Holds the package and activity class of one share destination listed by SharePopup.
 */
package com.torletro.filemanager.share;

class ShareTarget {
	public String packageName;
	public String className;
	final SharePopup popup;

	public ShareTarget(SharePopup popup, String packageName,
			String className) {
		this.popup = popup;
		this.packageName = packageName;
		this.className = className;
	}
}
