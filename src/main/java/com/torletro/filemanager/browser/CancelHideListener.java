package com.torletro.filemanager.browser;

import android.content.DialogInterface;

/**
 * Cancels the running file operation when the dialog itself is cancelled.
 */
class CancelHideListener implements DialogInterface.OnCancelListener {
	CancelHideListener(LocalFileMessageHandler parent) {
		this.handler = parent;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		handler.browser.fileOperator.cancel();
	}
	final LocalFileMessageHandler handler;
}
