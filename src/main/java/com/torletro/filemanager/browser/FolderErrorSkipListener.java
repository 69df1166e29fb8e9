/*
 * Skip button of the folder error dialog. It resumes the shared file operator and leaves dismissal
 * to the dialog.
 */
package com.torletro.filemanager.browser;

import android.content.DialogInterface;

class FolderErrorSkipListener implements DialogInterface.OnClickListener {
	final LocalFileMessageHandler handler;
	FolderErrorSkipListener(LocalFileMessageHandler handler){
		this.handler = handler;
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Skip asks the operator to pass over the folder that failed.
		handler.browser.fileOperator.resume();
	}
}
