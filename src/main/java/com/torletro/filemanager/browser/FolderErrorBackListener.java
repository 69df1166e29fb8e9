/*
 * Links the cancel event of the folder error dialog to the file operator, which is shared through
 * the message handler's browser.
 */
package com.torletro.filemanager.browser;

import android.content.DialogInterface;

class FolderErrorBackListener implements DialogInterface.OnCancelListener {
	final LocalFileMessageHandler handler;
	FolderErrorBackListener(LocalFileMessageHandler handler){
		this.handler = handler;
	}
	@Override
	public void onCancel(DialogInterface dialog) {
		// Backing out of the folder error cancels the operation, just like Cancel.
		handler.browser.fileOperator.cancel();
	}
}
