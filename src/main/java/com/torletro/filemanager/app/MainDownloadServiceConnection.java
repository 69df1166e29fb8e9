/*
 * Binding callback for the main screen's download service: it stores the service from the binder
 * on connect and clears it on disconnect, logging each event. DownloadReceiver ignores broadcasts
 * while this reference is null.
 */
package com.torletro.filemanager.app;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import com.torletro.filemanager.downloader.DownloadServiceBinder;

class MainDownloadServiceConnection implements ServiceConnection
{
	final MainActivity activity;
	
	MainDownloadServiceConnection(MainActivity activity)
	{
		this.activity = activity;
	}
	
	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		Log.d("FileManager", "mDownloadService::onServiceConnected");
		activity.downloadService = ((DownloadServiceBinder)service).getService();
	}
	@Override
	public void onServiceDisconnected(ComponentName name) {
		Log.d("FileManager", "mDownloadService::onServiceDisconnected");
		activity.downloadService = null;
	}
}
