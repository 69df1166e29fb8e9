/*
 * Starts Box authentication for a result when the login button is clicked.
 */
package com.torletro.filemanager.app;

import android.view.View;

class BoxLoginClickListener implements View.OnClickListener
{
	BoxLoginClickListener(BoxActivity activity)
	{
		this.activity = activity;
	}

	final BoxActivity activity;
	
	@Override
	public void onClick(View v) {
		activity.loginIntent.putExtra("API_KEY", "YOUR_BOX_API_KEY");
		// Request code 3 is the code MainActivity.onActivityResult treats as the Box login.
		activity.startActivityForResult(activity.loginIntent, 3);
	}
}
