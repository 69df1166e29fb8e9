/*
 * Receives download broadcasts for the main screen and mirrors the task status in the download
 * button's icon. Error broadcasts open the cannot-download dialog with the message id from the
 * intent. Status broadcasts move the status between -1, 101 and 102. Nothing happens until the
 * activity holds a bound download service.
 */
package com.torletro.filemanager.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.torletro.android.widget.SingleLineTextView;
import com.torletro.filemanager.HPF130219_01.R;
import com.torletro.filemanager.browse.StorageType;
import com.torletro.filemanager.browser.FileBrowser;

class DownloadReceiver extends BroadcastReceiver
{
	final MainActivity activity;
	
	DownloadReceiver(MainActivity activity)
	{
		this.activity = activity;
	}
	
	/**
	 * This is the last status shown: -1 for none, 101 while downloading and 102 once finished. Any
	 * other code ends up back at -1 through resetStatus.
	 */
	private int status = -1;
	private SingleLineTextView statusView = null;
	
	public void resetStatus()
	{
		// 101: a download is still in progress
		if (status != 101)
		{
			Log.d("FileManager", "DownloadReceiver::reset");
			status = -1;
			if (statusView != null)
				statusView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.state_common_icon_download, 0, 0, 0);
		}
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		if(activity.downloadService != null) {
			Log.d("FileManager", "DownloadReceiver");
			// The status view is looked up on the first broadcast after the service binds, and again
			// once a configuration change has inflated the layout anew and the old view has left
			// the window.
			if (statusView == null || statusView.getWindowToken() == null)
				statusView = ((SingleLineTextView) activity.findViewById(R.id.btn_download_task));
			String action = intent.getAction();
			if ("error_cannot_download".equals(action)) {
				Log.d("FileManager", "DownloadReceiver::ACTION_ERROR_CANNOT_DOWNLOAD");
				int messageId = intent.getIntExtra("error_message", -1);
				activity.showCannotDownloadDialog(messageId);
			} else if ("status_update".equals(action)) {
				int state = intent.getIntExtra("task_status", -1);
				Log.d("FileManager", "DownloadReceiver::ACTION_UPDATE_STATUS status:" + state);
				switch (state) {
				// Finished is shown only right after a downloading state, and a 102 with no 101
				// before it changes nothing. Example: 101 then 102 swaps the icon and starts a
				// media scan.
				case 102:
					if (status == 101) {
						status = state;
						statusView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.state_common_icon_downloaded, 0, 0, 0);
						FileBrowser.triggerMediaScanner(activity, 2);
					}
					break;
				case 101:
					if (activity.browser.getCurrentDevice().getType() == StorageType.BOX)
						activity.browser.setDownloadVisible(true);
				
					// Repeated 101 updates leave the icon alone, so the downloading icon is set
					// only on a change into 101.
					if (status == -1 || status != state) {
						status = state;
						statusView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.state_common_icon_downloading, 0, 0, 0);
					}
					break;
				default:
					// After this, resetStatus always sees a code other than 101, so status returns
					// to -1 and the plain icon comes back.
					status = state;
					resetStatus();
					break;
				}
			}
		}
	}
}
