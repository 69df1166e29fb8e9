/*
 * Confirms removing one path from the recently opened list. It deletes that path's entry from the
 * "recently_opened_list" preferences, reloads the data source sorted by recent-open time in
 * decreasing order, and closes the dialog.
 */
package com.torletro.filemanager.app;

import android.content.DialogInterface;

import com.torletro.filemanager.Util.PreferencesUtil;
import com.torletro.filemanager.browse.SortField;
import com.torletro.filemanager.browse.SortOrder;

class RecentOpenRemoveListener implements DialogInterface.OnClickListener
{
	final RecentOpenActivity activity;
	final String path;
	
	RecentOpenRemoveListener(RecentOpenActivity activity, String path)
	{
		this.activity = activity;
		this.path = path;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) 
	{
		PreferencesUtil.removePreference(activity, "recently_opened_list", path);
		activity.dataSource.load("path", true, false, SortField.RECENT_OPEN, SortOrder.DECREASE);
		dialog.dismiss();		
	}
}
