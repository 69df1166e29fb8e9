/*
 * Cancel handler of the replace error dialog. It reaches the file operator through the message
 * handler's browser and stops the operation.
 */
package com.torletro.filemanager.browser;

import android.content.DialogInterface;

/**
 * Cancelling the dialog, by any means, cancels the file operation.
 */
class ReplaceErrorBackListener implements DialogInterface.OnCancelListener {
	ReplaceErrorBackListener(LocalFileMessageHandler parent) {
		this.handler = parent;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		handler.browser.fileOperator.cancel();
	}
	final LocalFileMessageHandler handler;
}
