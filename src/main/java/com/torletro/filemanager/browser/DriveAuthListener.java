/*
 * Adapts a TaskFinishListener so that a finished task ends the browser's session through
 * FileBrowser.signOut.
 */
package com.torletro.filemanager.browser;

import com.torletro.filemanager.browse.TaskFinishListener;

class DriveAuthListener implements TaskFinishListener {
	final FileBrowser browser;
	DriveAuthListener(final FileBrowser browser){
		this.browser = browser;
	}
	@Override
	public void onFinished() {
		// A selected account that is not on this device signs the browser out.
		browser.signOut();
	}
}
