package com.torletro.filemanager.browser;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

class ConnectivityReceiver extends BroadcastReceiver {
	final FileBrowser browser;
	ConnectivityReceiver(FileBrowser browser){
		this.browser = browser;
	}
	@Override
	public void onReceive(Context context, Intent intent) {
		// Other actions are ignored.
		if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
			// A broadcast without the no-connectivity extra counts as connected and sets
			// isNetworkUp true.
			browser.isNetworkUp = !intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
		}
	}
}
