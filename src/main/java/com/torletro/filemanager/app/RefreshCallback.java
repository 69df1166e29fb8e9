package com.torletro.filemanager.app;

import com.torletro.filemanager.Util.MediaEventListener;

/**
 * Reloads the device list whenever media changes are reported.
 */
class RefreshCallback implements MediaEventListener
{
	final MainActivity activity;

	RefreshCallback(MainActivity activity)
	{
		this.activity = activity;
	}
	
	@Override
	public void onMediaChanged() {
		activity.deviceListController.refresh();
	}
}
