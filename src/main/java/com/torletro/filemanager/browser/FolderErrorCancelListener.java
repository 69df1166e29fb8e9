/*
 * Cancel button of the folder error dialog. It stops the file operator but does not dismiss the
 * dialog itself.
 */
package com.torletro.filemanager.browser;

import android.content.DialogInterface;

class FolderErrorCancelListener implements DialogInterface.OnClickListener {
	final LocalFileMessageHandler handler;
	FolderErrorCancelListener(LocalFileMessageHandler handler){
		this.handler = handler;
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Cancel on the folder error stops the whole file operation.
		handler.browser.fileOperator.cancel();
	}
}
