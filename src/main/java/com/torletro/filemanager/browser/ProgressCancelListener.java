/*
 * Cancel handler for the file operation's progress dialog; it reaches the file operator through
 * the message handler's browser.
 */
package com.torletro.filemanager.browser;

import android.content.DialogInterface;

class ProgressCancelListener implements DialogInterface.OnCancelListener {
	final LocalFileMessageHandler handler;
	ProgressCancelListener(LocalFileMessageHandler handler){
		this.handler = handler;
	}
	@Override
	public void onCancel(DialogInterface dialog) {
		// Cancelling the progress dialog stops the whole file operation.
		handler.browser.fileOperator.cancel();
	}
}
