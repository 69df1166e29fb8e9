/*
 * Bridges sort popup events to the FileBrowser: an applied sort restores the selection, and a
 * refresh toggles the loading view.
 */
package com.torletro.filemanager.browser;

/**
 * Restores the selection after a sort and forwards the refresh flag to setLoadingVisible.
 */
class BrowserSortListener implements SortPopupListener {
	final FileBrowser browser;
	BrowserSortListener(FileBrowser browser){
		this.browser = browser;
	}
	@Override
	public void onSortApplied() {
		browser.restoreSelection();
	}
	@Override
	public void onSortRefresh(boolean flag) {
		browser.setLoadingVisible(flag);
	}
}
