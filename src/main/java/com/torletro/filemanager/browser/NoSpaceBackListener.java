/*
 * Handles the no-space dialog's cancel event. It reaches the file operator through the message
 * handler's browser and stops the whole operation.
 */
package com.torletro.filemanager.browser;

import android.content.DialogInterface;

/**
 * Cancels the running file operation when the dialog itself is cancelled.
 */
class NoSpaceBackListener implements DialogInterface.OnCancelListener {
	NoSpaceBackListener(LocalFileMessageHandler parent) {
		this.handler = parent;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		handler.browser.fileOperator.cancel();
	}
	final LocalFileMessageHandler handler;
}
