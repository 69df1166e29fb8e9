/*
 * Runnable that shows or hides the browser's paste bottom bar. Each instance carries one
 * direction, fixed at construction, so it can be posted and run later.
 */
package com.torletro.filemanager.browser;

class PasteBottombarVisibility implements Runnable {
	final FileBrowser browser;
	final boolean visible;
	
	PasteBottombarVisibility(FileBrowser browser, boolean visible){
		this.browser = browser;
		this.visible = visible;
	}
	@Override
	public void run() {
		// Shows or hides the paste bar according to the flag given at construction.
		if (visible) {
			browser.pasteBottombar.show();
		} else {
			browser.pasteBottombar.hide();
		}
	}
}
