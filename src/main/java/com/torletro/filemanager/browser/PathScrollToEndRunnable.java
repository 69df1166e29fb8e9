/*
 * Runnable that makes the browser's path scroll view jump to its right end when it runs.
 */
package com.torletro.filemanager.browser;

import android.view.View;

class PathScrollToEndRunnable implements Runnable {
	final FileBrowser browser;
	PathScrollToEndRunnable(FileBrowser browser){
		this.browser = browser;
	}
	@Override
	public void run() {
		// Scrolls the path bar to its right end.
		browser.pathScrollView.fullScroll(View.FOCUS_RIGHT);
	}

}
