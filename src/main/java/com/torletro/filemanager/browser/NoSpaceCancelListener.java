/*
 * Cancel button of the no-space dialog. Unlike the delete and replace cancel buttons, it also
 * dismisses the dialog after cancelling.
 */
package com.torletro.filemanager.browser;

import android.content.DialogInterface;

/**
 * Button handler that cancels the file operation first, then closes the dialog.
 */
class NoSpaceCancelListener implements DialogInterface.OnClickListener {
	NoSpaceCancelListener(LocalFileMessageHandler parent) {
		this.handler = parent;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		handler.browser.fileOperator.cancel();
		dialog.dismiss();
	}
	final LocalFileMessageHandler handler;
}
