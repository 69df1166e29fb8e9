/*
 * Answers a replace confirmation with skip by handing the captured source and target to the file
 * operator's resolveSkip.
 */
package com.torletro.filemanager.browser;

import android.content.DialogInterface;

/**
 * Skip button of the replace confirmation.
 */
class ReplaceConfirmSkipListener implements DialogInterface.OnClickListener {
	/**
	 * Source and target are fixed when the dialog is built and passed unchanged on confirm, whichever
	 * button fired.
	 */
	ReplaceConfirmSkipListener(LocalFileMessageHandler parent, String source, String target) {
		this.owner = parent;
		this.source = source;
		this.target = target;
	}

	@Override
	public void onClick(DialogInterface dialogInterface, int i) {
		// The button index i is ignored, and this listener never dismisses the dialog.
		owner.browser.fileOperator.resolveSkip(source, target);

	}
	final LocalFileMessageHandler owner;
	final String source;
	final String target;
}
