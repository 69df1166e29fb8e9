/*
 * Task that sets the main activity's warnBeforeExit flag back to true when it runs, and logs the
 * call.
 */
package com.torletro.filemanager.app;

import android.util.Log;

class ResetConfirmRunnable implements Runnable
{
	final MainActivity activity;
	
	ResetConfirmRunnable(MainActivity activity)
	{
		this.activity = activity;
	}
	
	@Override
	public void run() 
	{
		Log.d("FileManager", "mRunnableResetConfirm::run");
		activity.warnBeforeExit = true;
	}
}
