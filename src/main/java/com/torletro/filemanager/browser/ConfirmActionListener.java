package com.torletro.filemanager.browser;

import android.content.DialogInterface;

/**
 * Confirm listener
 */
class ConfirmActionListener implements DialogInterface.OnClickListener {
	/**
	 * Path and name are fixed when the dialog is built and passed unchanged on confirm, whichever
	 * button fired.
	 */
	ConfirmActionListener(LocalFileMessageHandler parent, String path, String fileName) {
		this.owner = parent;
		this.path = path;
		this.name = fileName;
	}

	@Override
	public void onClick(DialogInterface dialogInterface, int i) {
		owner.browser.fileOperator.resolveSkip(path, name);

	}
	final LocalFileMessageHandler owner;
	final String path;
	final String name;
}
