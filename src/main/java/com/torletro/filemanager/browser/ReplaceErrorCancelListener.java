/*
 * Cancel button of the replace error dialog. It reaches the file operator through the message
 * handler and does not dismiss the dialog.
 */
package com.torletro.filemanager.browser;

import android.content.DialogInterface;

class ReplaceErrorCancelListener implements DialogInterface.OnClickListener {
	final LocalFileMessageHandler handler;
	ReplaceErrorCancelListener(LocalFileMessageHandler handler){
		this.handler = handler;
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Cancel stops the whole operation, not just this one file.
		handler.browser.fileOperator.cancel();
	}
}
