package com.torletro.filemanager.browser;

import android.content.DialogInterface;

/**
 * Button handler that refreshes through the file operator without calling dismiss itself.
 */
class ClickRefreshListener implements DialogInterface.OnClickListener {
	ClickRefreshListener(LocalFileMessageHandler parent) {
		this.handler = parent;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		handler.browser.fileOperator.resume();
	}
	final LocalFileMessageHandler handler;
}
