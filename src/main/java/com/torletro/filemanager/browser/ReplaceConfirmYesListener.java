/*
 * Yes button of the replace confirmation, handing the captured source and target to the file
 * operator's resolveOverwrite.
 */
package com.torletro.filemanager.browser;

import android.content.DialogInterface;

/**
 * Keeps the source and target from when the dialog was built and overwrites the target with them,
 * whichever button fired.
 */
class ReplaceConfirmYesListener implements DialogInterface.OnClickListener {
	ReplaceConfirmYesListener(LocalFileMessageHandler parent, String source, String target) {
		this.owner = parent;
		this.source = source;
		this.target = target;
	}

	@Override
	public void onClick(DialogInterface dialogInterface, int i) {
		// The button index is ignored, and the listener does not dismiss the dialog.
		owner.browser.fileOperator.resolveOverwrite(source, target);
	}
	final LocalFileMessageHandler owner;
	final String source;
	final String target;
}
