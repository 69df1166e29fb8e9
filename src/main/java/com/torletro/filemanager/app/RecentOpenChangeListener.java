/*
 * On any refresh signal, whatever the isEnable value, this tells both the grid adapter and the
 * list browser's adapter to redraw their rows.
 */
package com.torletro.filemanager.app;

import com.torletro.filemanager.browse.RefreshListener;

class RecentOpenChangeListener implements RefreshListener
{
	final RecentOpenActivity activity;
	
	RecentOpenChangeListener(RecentOpenActivity activity)
	{
		this.activity = activity;
	}
	
	@Override
	public void onChanged(final boolean isEnable){
         activity.gridAdapter.notifyDataSetChanged();
         activity.listBrowser.getAdapter().notifyDataSetChanged();
     }
}
