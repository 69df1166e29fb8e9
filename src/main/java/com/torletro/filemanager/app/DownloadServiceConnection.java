/*
 * Keeps the download screen's service reference in step with the binding. On connect it stores the
 * service from the binder and refreshes the task list; on disconnect it clears the reference.
 */
package com.torletro.filemanager.app;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.torletro.filemanager.downloader.DownloadServiceBinder;

class DownloadServiceConnection implements ServiceConnection
{
	final DownloadActivity activity;
	
	DownloadServiceConnection(DownloadActivity activity)
	{
		this.activity = activity;
	}
	
	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		activity.downloadService = ((DownloadServiceBinder)service).getService();
		activity.refreshTaskList();
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		activity.downloadService = null;
	}
}
