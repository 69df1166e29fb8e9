/*
 * Cancel-event handler for the replace confirmation dialog, reaching the file operator through the
 * message handler's browser field.
 */
package com.torletro.filemanager.browser;

import android.content.DialogInterface;

/**
 * A dialog cancel, such as a back press, also cancels the file operation.
 */
class ReplaceConfirmBackListener implements DialogInterface.OnCancelListener {
	ReplaceConfirmBackListener(LocalFileMessageHandler parent) {
		this.handler = parent;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		handler.browser.fileOperator.cancel();
	}
	final LocalFileMessageHandler handler;
}
