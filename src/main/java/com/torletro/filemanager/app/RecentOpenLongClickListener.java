/*
 * Consumes every long click by returning true, so no further long-click handling such as a context
 * menu runs.
 */
package com.torletro.filemanager.app;

import android.view.View;

class RecentOpenLongClickListener implements View.OnLongClickListener
{
	final RecentOpenActivity activity;
	
	RecentOpenLongClickListener(RecentOpenActivity activity)
	{
		this.activity = activity; 
	}
	
	@Override
	public boolean onLongClick(View v) 
	{
		return true;
	}

}
