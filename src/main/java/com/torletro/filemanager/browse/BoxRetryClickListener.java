/*
 * Retry button handler for a dialog shown by BoxBrowser; which button was pressed is not looked
 * at.
 */
package com.torletro.filemanager.browse;

import android.content.DialogInterface;

/**
 * Re-requests the current folder with the current search key, then closes the dialog.
 */
class BoxRetryClickListener implements DialogInterface.OnClickListener {

	final BoxBrowser owner;
	
	BoxRetryClickListener(BoxBrowser owner) {
		this.owner = owner;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// The reload is started before the dialog closes.
		owner.loadFiles();
		dialog.dismiss();
	}

}
