/*
 * Retry button handler for a GoogleDriveBrowser dialog; it restarts that browser's browse task and
 * then closes the dialog, whichever button was pressed.
 */
package com.torletro.filemanager.browse;

import android.content.DialogInterface;

class DriveRetryClickListener implements DialogInterface.OnClickListener {
	final GoogleDriveBrowser owner;
	
	DriveRetryClickListener(GoogleDriveBrowser owner) {
		this.owner = owner;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Restarts with the current folder and filter.
		owner.startBrowseTask();
		dialog.dismiss();
	}
}
