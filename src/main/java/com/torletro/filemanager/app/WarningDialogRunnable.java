/*
 * Shows the launch warning dialog with a don't-show-again checkbox. Its OK button passes the
 * checkbox to DontShowAgainListener, which saves the choice when the button is tapped.
 */
package com.torletro.filemanager.app;

import android.app.AlertDialog;
import android.view.View;
import android.widget.CheckBox;

import com.torletro.filemanager.HPF130219_01.R;

class WarningDialogRunnable implements Runnable
{
	final MainActivity activity;
	
	WarningDialogRunnable(MainActivity activity)
	{
		this.activity = activity;
	}
	
	@Override
	public void run() {
		View dialogView = View.inflate(activity, R.layout.dialog_view_launch, null);
		CheckBox checkBox = (CheckBox) dialogView.findViewById(R.id.checkBoxDontShow);
		String message = activity.getResources().getString(R.string.Due_to_changes_in_the_Android_OS_HP_File_Manager_can_no_longer_write_to_external_storage_devices);      

		AlertDialog dialog = new AlertDialog.Builder(activity)
		.setTitle(R.string.Warning)
		.setView(dialogView)
		.setMessage(message)
		.setPositiveButton(R.string.OK, new DontShowAgainListener(this,checkBox))
		.show();
        // Set after show(), this stops a tap outside from closing the dialog. The back key can
        // still cancel it, and then the checkbox choice is not saved.
        dialog.setCanceledOnTouchOutside(false);
	}
}
