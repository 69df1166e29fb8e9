/*
 * Handles a dialog button press by dismissing the dialog and doing nothing else.
 */
package com.torletro.filemanager.browse;

import android.content.DialogInterface;

class CancelClickListener implements DialogInterface.OnClickListener {
	final GoogleDriveBrowser owner;
	
	CancelClickListener(GoogleDriveBrowser owner) {
		this.owner = owner;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
