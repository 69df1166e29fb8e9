/*
 * Posted by searchFiles so listeners are notified on the handler's thread.
 */
package com.torletro.filemanager.browse;

class RefreshRunnable implements Runnable {
	final LocalBrowser owner;
	
	RefreshRunnable(LocalBrowser owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		owner.notifyChanged(false);
	}

}
