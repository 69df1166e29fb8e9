/*
 * Returned by onBind, so clients bound in the same process can reach the DownloadService instance
 * directly.
 */
package com.torletro.filemanager.downloader;

import android.os.Binder;

public class DownloadServiceBinder extends Binder {
	final DownloadService service;
	
	public DownloadServiceBinder(DownloadService service){
		this.service = service;
	}
	
	public DownloadService getService() {
		return service;
	}
}
