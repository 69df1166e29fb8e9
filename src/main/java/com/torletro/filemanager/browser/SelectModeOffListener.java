/*
 * Dialog button handler that turns the browser's select mode off, whichever button it is attached
 * to.
 */
package com.torletro.filemanager.browser;

import android.content.DialogInterface;

/**
 * Clears select mode
 */
class SelectModeOffListener implements DialogInterface.OnClickListener {
	SelectModeOffListener(FileBrowser browser) {
		this.browser = browser;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		browser.setSelectModeOn(false);
	}
	final FileBrowser browser;
}
