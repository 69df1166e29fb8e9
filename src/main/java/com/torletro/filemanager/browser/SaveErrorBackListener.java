/*
 * Cancel-event handler of the save error dialog, reaching the shared file operator through the
 * message handler's browser field.
 */
package com.torletro.filemanager.browser;

import android.content.DialogInterface;

class SaveErrorBackListener implements DialogInterface.OnCancelListener {
	final LocalFileMessageHandler handler;
	SaveErrorBackListener(LocalFileMessageHandler handler){
		this.handler = handler;
	}
	@Override
	public void onCancel(DialogInterface dialog) {
		// Backing out of the save error cancels the operation, just like Cancel.
		handler.browser.fileOperator.cancel();
	}
}
