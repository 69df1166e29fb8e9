/*
 * Skip button of the save error dialog, resuming the shared file operator reached through the
 * message handler's browser.
 */
package com.torletro.filemanager.browser;

import android.content.DialogInterface;

class SaveErrorSkipListener implements DialogInterface.OnClickListener {
	final LocalFileMessageHandler handler;
	SaveErrorSkipListener(LocalFileMessageHandler handler){
		this.handler = handler;
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Skips the file that could not be saved, then closes the dialog.
		handler.browser.fileOperator.resume();
		dialog.dismiss();
	}
}
