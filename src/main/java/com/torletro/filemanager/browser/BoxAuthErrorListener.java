/*
 * Adapts the browse layer's auth-error callback to the browser, so any authorization error ends
 * the FileBrowser session through signOut.
 */
package com.torletro.filemanager.browser;

import com.torletro.filemanager.browse.AuthErrorListener;

class BoxAuthErrorListener implements AuthErrorListener {
	final FileBrowser browser;
	BoxAuthErrorListener(FileBrowser browser){
		this.browser = browser;
	}
	@Override
	public void onAuthError() {
		// An authorization error signs the browser out, just as DriveAuthListener does.
		browser.signOut();
	}
}
