/*
 * Dialog button handler that closes its dialog, whichever button was pressed, and does nothing
 * else.
 */
package com.torletro.filemanager.app;

import android.content.DialogInterface;

class DialogDismissListener implements DialogInterface.OnClickListener
{
	final MainActivity activity;
	
	DialogDismissListener(MainActivity activity)
	{
		this.activity = activity;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
