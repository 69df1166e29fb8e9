/*
 * Finishes the download list screen when its back button is clicked.
 */
package com.torletro.filemanager.app;

import android.view.View;

class DownloadBackClickListener implements View.OnClickListener
{
	DownloadBackClickListener(DownloadActivity activity)
	{
		this.activity = activity;
	}

	final DownloadActivity activity;
	
	@Override
	public void onClick(View v) {
		activity.finish();
	}
}
