/*
 * Opens the installed Box app from the Box screen's launch button.
 */
package com.torletro.filemanager.app;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Log;
import android.view.View;

class BoxLaunchClickListener implements View.OnClickListener
{
	BoxLaunchClickListener(BoxActivity activity)
	{
		this.activity = activity;
	}

	final BoxActivity activity;
	
	@Override
	public void onClick(View v) {
		String packageName = "com.box.android";
		PackageManager manager = activity.getPackageManager();
		Intent launchIntent = null;
		try {
		    // getPackageInfo throws NameNotFoundException when the package is not installed. That
		    // skips the launch and only logs a warning and a stack trace, so the user sees
		    // nothing.
		    manager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
			launchIntent = manager.getLaunchIntentForPackage(packageName);				    
		    launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
			activity.startActivity(launchIntent);
		} catch (PackageManager.NameNotFoundException e) {
			Log.w("BoxActivity", "Application error: '" + packageName + "' is not exist"); 
			e.printStackTrace();
		}
	}
}
