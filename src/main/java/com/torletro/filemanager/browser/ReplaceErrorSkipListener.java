/*
 * Skip button of the replace error dialog. It resumes the shared file operator without dismissing
 * the dialog, which stays open unless closed elsewhere.
 */
package com.torletro.filemanager.browser;

import android.content.DialogInterface;

class ReplaceErrorSkipListener implements DialogInterface.OnClickListener {
	final LocalFileMessageHandler handler;
	ReplaceErrorSkipListener(LocalFileMessageHandler handler){
		this.handler = handler;
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Skip asks the operator to pass over the file that could not be replaced.
		handler.browser.fileOperator.resume();
	}
}
