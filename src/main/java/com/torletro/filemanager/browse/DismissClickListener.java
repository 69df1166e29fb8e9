/*
 * Button handler for BoxBrowser's error dialog that only dismisses the dialog when clicked.
 */
package com.torletro.filemanager.browse;

import android.content.DialogInterface;

class DismissClickListener implements DialogInterface.OnClickListener {

	final BoxBrowser owner;
	
	DismissClickListener(BoxBrowser owner) {
		this.owner = owner;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}

}
