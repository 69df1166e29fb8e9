/*
 * Turns download broadcasts sent to DownloadActivity into status or progress updates for the task
 * that has the given integer ticket; actions other than the two shown are ignored.
 */
package com.torletro.filemanager.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class DownloadListReceiver extends BroadcastReceiver
{
	/**
	 * The activity whose bound service is checked and whose task rows are updated.
	 */
	final DownloadActivity activity;

	DownloadListReceiver(DownloadActivity activity)
	{
		this.activity = activity;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		// Broadcasts are ignored until the service is bound.
		if(activity.downloadService != null)
		{
			String action = intent.getAction();
			// A missing ticket reads as -1 and the broadcast is dropped.
			int ticket = intent.getIntExtra("task_ticket", -1);

			if(ticket >= 0)
			{
				if("status_update".equals(action))
				{
					// A missing status reaches the activity as -1.
					int status = intent.getIntExtra("task_status", -1);
					activity.updateTaskStatus(ticket, status);
				}
				else if("progress_update".equals(action))
				{
					// Sizes are in bytes as sent; -1 stands for an extra that was not sent.
					long downloadedSize = intent.getLongExtra("downloaded_size", -1);
					long totalSize = intent.getLongExtra("file_size", -1);

					// A missing downloaded size skips the update. totalSize may still be -1 and is
					// passed on as is.
					if(downloadedSize != -1)
						activity.updateTaskProgress(ticket, downloadedSize, totalSize);
				}
			}
		}
	}
}
