/*
 * Ties the delete error dialog's cancel event to the file operator, reached through the message
 * handler's browser, which stops the current operation.
 */
package com.torletro.filemanager.browser;

import android.content.DialogInterface;

/**
 * Cancelling the dialog cancels the file operator's current operation.
 */
class DeleteErrorBackListener implements DialogInterface.OnCancelListener {
	DeleteErrorBackListener(LocalFileMessageHandler parent) {
		this.handler = parent;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		handler.browser.fileOperator.cancel();
	}
	final LocalFileMessageHandler handler;
}
