/*
 * Cancel button of the replace confirmation. It stops the operation through the shared file
 * operator and leaves dismissal to the dialog.
 */
package com.torletro.filemanager.browser;

import android.content.DialogInterface;

/**
 * Button handler that only cancels the operation and never calls dismiss itself.
 */
class ReplaceConfirmCancelListener implements DialogInterface.OnClickListener {
	ReplaceConfirmCancelListener(LocalFileMessageHandler parent) {
		this.handler = parent;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		handler.browser.fileOperator.cancel();
	}
	final LocalFileMessageHandler handler;
}
