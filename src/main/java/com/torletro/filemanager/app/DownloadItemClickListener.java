/*
 * Cancels a download when a row's button is tapped: the button's parent view gives the list
 * position, and the position is used as an index into downloadTasks to find the key sent to the
 * service.
 */
package com.torletro.filemanager.app;

import android.view.View;

class DownloadItemClickListener implements View.OnClickListener
{
	final DownloadActivity activity;

	DownloadItemClickListener(DownloadActivity activity)
	{
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {
		int listPos = activity.listView.getPositionForView((View) v.getParent());
		int key = activity.downloadTasks.keyAt(listPos);
		activity.downloadService.cancelTask(key);
	}
}
