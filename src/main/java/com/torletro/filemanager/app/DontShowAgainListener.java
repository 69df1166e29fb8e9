/*
 * Positive-button handler for the launch warning dialog: when the checkbox is ticked, it stores
 * "true" under "dont_show_again" in the "prefs" preferences.
 */
package com.torletro.filemanager.app;

import android.content.DialogInterface;
import android.widget.CheckBox;

import com.torletro.filemanager.Util.PreferencesUtil;

class DontShowAgainListener implements DialogInterface.OnClickListener
{
	final WarningDialogRunnable owner;
	final CheckBox checkBox;
	
	DontShowAgainListener(WarningDialogRunnable owner, CheckBox box)
	{
		this.owner = owner;
		this.checkBox = box;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) 
	{
		// The checkbox is read when the button is tapped, not when the listener is built; if it is
		// unticked, any stored value is left unchanged.
		if (checkBox.isChecked())
		{
			PreferencesUtil.savePreference(owner.activity, "prefs", "dont_show_again", String.valueOf(true));
		}
	}
}
