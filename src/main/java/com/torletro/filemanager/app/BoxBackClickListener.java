/*
 * Closes the Box screen when its back button is clicked, by finishing the activity it was given.
 */
package com.torletro.filemanager.app;

import android.view.View;

class BoxBackClickListener implements View.OnClickListener
{
	BoxBackClickListener(BoxActivity activity)
	{
		this.activity = activity;
	}

	final BoxActivity activity;
	
	@Override
	public void onClick(View v) {
		activity.finish();
	}
}
