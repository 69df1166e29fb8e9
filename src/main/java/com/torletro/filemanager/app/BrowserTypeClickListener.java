/*
 * Switches the recent-open screen between list and grid modes when one of the two mode buttons is
 * tapped, then refreshes the list and closes the popup.
 */
package com.torletro.filemanager.app;

import android.util.Log;
import android.view.View;

import com.torletro.filemanager.HPF130219_01.R;
import com.torletro.filemanager.Util.FileUtils;
import com.torletro.filemanager.browser.ViewMode;

class BrowserTypeClickListener implements View.OnClickListener
{
	final RecentOpenActivity activity;
	
	BrowserTypeClickListener(RecentOpenActivity activity)
	{
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) 
	{
		switch(v.getId()) 
		{
			case R.id.btn_browsertype_list:{
				Log.d(RecentOpenActivity.TAG, "btn_browsertype_list");
				activity.setBrowserType(ViewMode.List);
				break;
			}
			case R.id.btn_browsertype_grid:{
				Log.d(RecentOpenActivity.TAG, "btn_browsertype_grid");
				activity.setBrowserType(ViewMode.Grid);
				break;
			}
		}
		// This runs for any clicked id, even one that matches neither button, so the popup ids are
		// always cleared before the list reloads.
		if(activity.popupItemIds != null) {
			activity.popupItemIds.clear();
			activity.popupItemIds = null;
		}
		activity.refreshList();
		FileUtils.dismissPopup();
	}
}
