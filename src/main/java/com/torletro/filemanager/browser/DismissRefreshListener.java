package com.torletro.filemanager.browser;

import android.content.DialogInterface;

/**
 * Button handler that refreshes through the file operator, then closes the dialog.
 */
class DismissRefreshListener implements DialogInterface.OnClickListener {
	DismissRefreshListener(LocalFileMessageHandler parent) {
		this.handler = parent;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		handler.browser.fileOperator.resume();
		dialog.dismiss();
	}
	final LocalFileMessageHandler handler;
}
