/*
 * Keeps one notification, always posted under id 0, for download state. initBuilder makes a fresh
 * builder that opens DownloadActivity and auto-cancels when tapped. updateProgress and updateTitle
 * change that builder and post it again, so earlier settings stay until initBuilder runs again.
 */
package com.torletro.filemanager.downloader;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.torletro.filemanager.HPF130219_01.R;
import com.torletro.filemanager.app.DownloadActivity;

public class DownloadNotifier {
	private NotificationManager notificationManager = null;
	private Notification.Builder builder = null;
	private Context context = null;
	
	public DownloadNotifier(Context context){
		this.context = context;
		notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		
		initBuilder();
	}
	
	// Init Notification.Builder with default pending intent
	public void initBuilder() {
		Intent notificationIntent = new Intent(context, DownloadActivity.class);
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		builder = new Notification.Builder(context)
        	.setSmallIcon(R.drawable.ic_launcher)
        	.setAutoCancel(true);
		
		builder.setContentIntent(contentIntent);				
	}
	
	// Show downloading progress
	public void updateProgress(int progress) {
		// Values above 100 switch the bar to indeterminate; the service uses 101 when the size is
		// unknown.
		boolean showIndeterminate = progress > 100;
		builder.setProgress(100, progress, showIndeterminate);
		
		// Update notification
		notificationManager.notify(0, builder.getNotification());
	}
	
	public void updateTitle(String title) {
		builder.setContentTitle(title);
		
		// Update notification
		notificationManager.notify(0, builder.getNotification());
	}
	
	public void clearNotifications() {
		// Cancels every notification this app posted, not only id 0.
		notificationManager.cancelAll();
	}
}
