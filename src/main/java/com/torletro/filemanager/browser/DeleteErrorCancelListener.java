/*
 * Cancel button of the delete error dialog. It reaches the shared file operator through the
 * message handler's browser and stops the whole operation.
 */
package com.torletro.filemanager.browser;

import android.content.DialogInterface;

/**
 * Button handler that cancels the operation without calling dismiss on the dialog.
 */
class DeleteErrorCancelListener implements DialogInterface.OnClickListener {
	DeleteErrorCancelListener(LocalFileMessageHandler parent) {
		this.handler = parent;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		handler.browser.fileOperator.cancel();
	}
	final LocalFileMessageHandler handler;
}
