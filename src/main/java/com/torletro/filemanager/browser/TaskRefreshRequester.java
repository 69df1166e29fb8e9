package com.torletro.filemanager.browser;

import com.torletro.filemanager.browse.AuthErrorListener;

class TaskRefreshRequester implements AuthErrorListener {
	final FileBrowser browser;
	TaskRefreshRequester(FileBrowser browser){
		this.browser = browser;
	}
	@Override
	public void onAuthError() {
		// An authorization error resets the search, just as a finished task does.
		browser.resetSearch();
	}
}
