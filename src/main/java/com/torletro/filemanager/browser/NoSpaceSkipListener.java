/*
 * Skip button of the no-space dialog. It reaches the file operator through the message handler,
 * lets the operation go on and closes the dialog.
 */
package com.torletro.filemanager.browser;

import android.content.DialogInterface;

/**
 * Button handler that resumes the file operator, then closes the dialog.
 */
class NoSpaceSkipListener implements DialogInterface.OnClickListener {
	NoSpaceSkipListener(LocalFileMessageHandler parent) {
		this.handler = parent;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		handler.browser.fileOperator.resume();
		dialog.dismiss();
	}
	final LocalFileMessageHandler handler;
}
