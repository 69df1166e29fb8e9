package com.torletro.filemanager.app;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;

import com.torletro.filemanager.HPF130219_01.R;

/**
 * Supplies custom binding for the progress bar only, and sets download_btn's click listener.
 * Returning false for every other view, including download_btn, leaves SimpleAdapter to bind it
 * the usual way.
 */
class DownloadViewBinder implements SimpleAdapter.ViewBinder
{
	final DownloadActivity activity;
	
	DownloadViewBinder(DownloadActivity activity)
	{
		this.activity = activity;
	}
	
	@Override
	public boolean setViewValue(View view, Object data, String text) {
		boolean isBinded = false;
		
		if(view.getId()==R.id.download_progress_bar)
		{
			Integer progress = (Integer) data;
			ProgressBar progressBar = (ProgressBar)view;

			activity.setProgressBar(progressBar, progress);
			isBinded  = true;
		}
		else if (view.getId() == R.id.download_btn)
		{
			// Only a row still waiting or running (the unchecked icon) cancels; a finished row's
			// button does nothing, also when its view was bound before with the unchecked icon.
			ImageButton btn = (ImageButton)view;
			btn.setOnClickListener((Integer) data == R.drawable.state_ico_uncheck ? activity.taskClickListener : null);
		}
		
		return isBinded;
	}
}
