package com.torletro.filemanager.browser;

import android.content.DialogInterface;

/**
 * Keeps the query and restriction from when the dialog was built and runs the search with them,
 * whichever button fired.
 */
class ConfirmSearchListener implements DialogInterface.OnClickListener {
	ConfirmSearchListener(LocalFileMessageHandler parent, String query, String restriction) {
		this.owner = parent;
		this.query = query;
		this.extra = restriction;
	}

	@Override
	public void onClick(DialogInterface dialogInterface, int i) {
		owner.browser.fileOperator.resolveOverwrite(query, extra);
	}
	final LocalFileMessageHandler owner;
	final String query;
	final String extra;
}
