package com.torletro.filemanager.browser;

import com.torletro.filemanager.browse.TaskFinishListener;

class DriveAuthListener implements TaskFinishListener {
	final FileBrowser browser;
	DriveAuthListener(final FileBrowser browser){
		this.browser = browser;
	}
	@Override
	public void onFinished() {
		// A finished task resets the browser's search state.
		browser.resetSearch();
	}
}
