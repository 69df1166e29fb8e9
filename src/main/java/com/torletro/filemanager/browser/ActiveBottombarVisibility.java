/*
 * Shows or hides the active bottom bar of a FileBrowser, as chosen at construction; as a Runnable
 * it can be posted to run later.
 */
package com.torletro.filemanager.browser;

class ActiveBottombarVisibility implements Runnable {
	final FileBrowser browser;
	final boolean visible;
	ActiveBottombarVisibility(FileBrowser browser, boolean visible){
			this.browser = browser;
			this.visible = visible;
	}
	@Override
	public void run() {
		if (visible) {
			// Icons are updated before show so that the bar appears with current state.
			browser.updateBottombarIcons();
			browser.activeBottombar.show();
		} else {
			browser.activeBottombar.hide();
		}
	}
}
