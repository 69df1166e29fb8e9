/*
 * Dialog button listener whose click dismisses the dialog it was attached to, whichever button was
 * pressed.
 */
package com.torletro.filemanager.browser;

import android.content.DialogInterface;

class DismissOnClickListener implements android.content.DialogInterface.OnClickListener {
	final FileBrowser browser;
	DismissOnClickListener(FileBrowser browser){
		this.browser = browser;
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}

}
