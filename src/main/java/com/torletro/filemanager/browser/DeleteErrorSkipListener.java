/*
 * Skip button of the delete error dialog. It reaches the shared file operator through the
 * handler's browser and lets the paused operation carry on.
 */
package com.torletro.filemanager.browser;

import android.content.DialogInterface;

/**
 * Button handler that resumes the file operator without calling dismiss itself.
 */
class DeleteErrorSkipListener implements DialogInterface.OnClickListener {
	DeleteErrorSkipListener(LocalFileMessageHandler parent) {
		this.handler = parent;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		handler.browser.fileOperator.resume();
	}
	final LocalFileMessageHandler handler;
}
