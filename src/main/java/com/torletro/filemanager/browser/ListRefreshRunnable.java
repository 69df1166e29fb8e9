/*
 * Runnable that relays out the list through the panel owner's list controller when run.
 */
package com.torletro.filemanager.browser;

class ListRefreshRunnable implements Runnable {
	final BrowseViewAttachListener panel;
	ListRefreshRunnable(BrowseViewAttachListener panel){
		this.panel = panel;
	}
	@Override
	public void run() {
		panel.owner.listController.refreshLayout();
	}

}
