/*
 * Cancel button of the save error dialog. Unlike the replace and folder error cancels, it
 * dismisses the dialog itself.
 */
package com.torletro.filemanager.browser;

import android.content.DialogInterface;

class SaveErrorCancelListener implements DialogInterface.OnClickListener {
	final LocalFileMessageHandler handler;
	SaveErrorCancelListener(LocalFileMessageHandler event){
		this.handler = event;
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Cancels the whole operation, then closes the save error dialog.
		handler.browser.fileOperator.cancel();
		dialog.dismiss();
	}
}
