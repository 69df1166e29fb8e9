package com.torletro.filemanager.browser;

/**
 * Restores the selection after a sort and forwards the refresh flag to setOperationVisible.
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
		browser.setOperationVisible(flag);
	}
}
