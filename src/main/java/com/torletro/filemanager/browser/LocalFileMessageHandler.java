/*
 * Turns a local file operation's callbacks into dialogs on the browser's activity. onStarted opens
 * a progress dialog, onUpdate rewrites its message with the item in progress, and onFinished
 * dismisses it and refreshes both the current and secondary local folders. CALCULATE_SIZE never
 * touches that dialog; its updates go to the browser's infoDialog instead. Each failure or
 * conflict callback shows an alert whose Skip, Cancel and back listeners are built around this
 * handler. Outside touches are disabled, so one of those three must resolve it. The browser's
 * confirmDialog field is the shared state linking start, update, cancel and finish.
 */
package com.torletro.filemanager.browser;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.res.Resources;
import android.util.Log;

import com.torletro.filemanager.HPF130219_01.R;
import com.torletro.filemanager.browse.FileAction;
import com.torletro.filemanager.browse.FileOperationHandler;
import com.torletro.filemanager.browse.LocalBrowser;

import java.io.File;

class LocalFileMessageHandler extends FileOperationHandler {
	/**
	 * Browser whose activity, dialogs and local panes every callback works on.
	 */
	final FileBrowser browser;

	LocalFileMessageHandler(final FileBrowser browser) {
		this.browser = browser;
	}

	@Override
	public void onStarted(final FileAction action) {
		Log.d(FileBrowser.TAG, "LocalFileAsyncTask.MessageHandler.onPreExecute");
		// Size calculation reports through infoDialog, so it gets no progress dialog.
		if (action == FileAction.CALCULATE_SIZE)
			return;

		Resources resources = browser.activity.getResources();
		String title = "";
		String info = "";

		// Actions other than MOVE, COPY and DELETE keep the empty title and message.
		switch (action) {
		case MOVE:
			title = resources.getString(R.string.Move_Files);
			info = resources.getString(R.string.Start_move_files);
			break;
		case COPY:
			title = resources.getString(R.string.Copy_Files);
			info = resources.getString(R.string.Start_copy_files);
			break;
		case DELETE:
			title = resources.getString(R.string.Delete_Files);
			info = resources.getString(R.string.Start_delete_files);
			break;
		default:
			break;
		}

		// The dialog is indeterminate and cancelable. Pressing back on it cancels the running
		// operation through ProgressCancelListener.
		browser.confirmDialog = ProgressDialog.show(browser.activity, title,
				info, true, true, new ProgressCancelListener(this));
		// Touches outside do not cancel the dialog; only back does.
		browser.confirmDialog.setCanceledOnTouchOutside(false);
	}

	@Override
	public void onCancelled(final FileAction action) {
		Log.d(FileBrowser.TAG, "LocalFileAsyncTask.MessageHandler.onCancelled");
		// The current local device is refreshed only when a progress dialog existed to dismiss.
		if (browser.confirmDialog != null) {
			browser.confirmDialog.dismiss();

			LocalBrowser dev = browser.getCurrentLocalDevice();
			if (dev != null) {
				dev.refresh();
			}
		}
	}

	@Override
	public void onUpdate(FileAction action, String name, long total) {
		Log.v(FileBrowser.TAG, "LocalFileAsyncTask.MessageHandler.onProgressUpdate: "
				+ name + ", " + total);

		// For CALCULATE_SIZE, total is the size counted so far, formatted by getSelectionSizeText
		// into the info dialog.
		if (action == FileAction.CALCULATE_SIZE) {
			if (browser.infoDialog != null) {
				browser.infoDialog.setMessage(browser
						.getSelectionSizeText(total));
			}
			return;
		}

		// Other actions show the name of the item being processed; updates arriving with no dialog
		// are ignored.
		if (browser.confirmDialog != null) {
			String info = "";
			Resources resources = browser.activity.getResources();
			switch (action) {
			case MOVE:
				info = resources.getString(R.string.Moving, name);
				break;
			case COPY:
				info = resources.getString(R.string.Copping, name);
				break;
			case DELETE:
				info = resources.getString(R.string.Deleting, name);
				break;
			default:
				break;
			}

			browser.confirmDialog.setMessage(info);
		}
	}

	@Override
	public void onFinished(FileAction action) {
		Log.d(FileBrowser.TAG, "LocalFileAsyncTask.MessageHandler.onPostExecute");
		if (action == FileAction.CALCULATE_SIZE) {
			return;
		}

		// Set to null so later onUpdate calls skip the message change.
		if (browser.confirmDialog != null) {
			browser.confirmDialog.dismiss();
			browser.confirmDialog = null;
		}

		// Both the current and the secondary local folder are refreshed, so either pane that shows
		// the source or the destination reflects the result.
		LocalBrowser currentBrowser = browser.getCurrentLocalDevice();
		if (currentBrowser != null) {
			currentBrowser.refresh();
		}

		LocalBrowser secondaryBrowser = browser.getSecondaryLocalFolder();
		if (secondaryBrowser != null) {
			secondaryBrowser.refresh();
		}
	}

	@Override
	public void onOverwriteFailure(final FileAction action, final String filename,
			final String dst) {
		// The message names the app and the destination that could not be replaced, then asks
		// whether to skip it.
		String info = browser.activity.getResources().getString(
				R.string.Cannot_replace, browser.activity.getString(R.string.app_name), dst);
		info += "\n"
				+ browser.activity.getResources().getString(
						R.string.Do_you_want_to_skip_this);

		new AlertDialog.Builder(browser.activity).setTitle(R.string.Error)
				.setMessage(info)
				.setNeutralButton(R.string.Skip, new ReplaceErrorSkipListener(this))
				.setNegativeButton(R.string.Cancel,
						new ReplaceErrorCancelListener(this))
				.setOnCancelListener(new ReplaceErrorBackListener(this)).show()
				.setCanceledOnTouchOutside(false);
	}

	@Override
	public void onDeleteFailure(FileAction action, String filename) {
		String info = browser.activity.getResources().getString(
				R.string.Cannot_delete, browser.activity.getString(R.string.app_name), filename);

		info += "\n"
				+ browser.activity.getResources().getString(
						R.string.Do_you_want_to_skip_this);

		new AlertDialog.Builder(browser.activity)
				.setTitle(R.string.Error)
				.setMessage(info)
				.setNeutralButton(R.string.Skip, new DeleteErrorSkipListener(this))
				.setNegativeButton(R.string.Cancel,
						new DeleteErrorCancelListener(this))
				.setOnCancelListener(new DeleteErrorBackListener(this)).show()
				.setCanceledOnTouchOutside(false);
	}

	@Override
	public void onMkdirFailure(final FileAction action, final String filename) {
		// MOVE failures use the move-folder message; every other action uses the create-folder
		// one.
		String info = (action == FileAction.MOVE) ? browser.activity
				.getResources().getString(R.string.Cannot_move_folder,
						browser.activity.getString(R.string.app_name), filename) : browser.activity
				.getResources().getString(R.string.Cannot_create_folder,
						browser.activity.getString(R.string.app_name), filename);
		info += "\n"
				+ browser.activity.getResources().getString(
						R.string.Do_you_want_to_skip_this);

		new AlertDialog.Builder(browser.activity)
				.setTitle(R.string.Error)
				.setMessage(info)
				.setNeutralButton(R.string.Skip, new FolderErrorSkipListener(this))
				.setNegativeButton(R.string.Cancel,
						new FolderErrorCancelListener(this))
				.setOnCancelListener(new FolderErrorBackListener(this)).show()
				.setCanceledOnTouchOutside(false);
	}

	@Override
	public void onCopyFailure(final FileAction action, final String filename) {
		String info = browser.activity.getResources().getString(
				R.string.Cannot_save, browser.activity.getString(R.string.app_name), filename);
		info += "\n"
				+ browser.activity.getResources().getString(
						R.string.Do_you_want_to_skip_this);
		new AlertDialog.Builder(browser.activity)
				.setTitle(R.string.Error)
				.setMessage(info)
				.setNeutralButton(R.string.Skip, new SaveErrorSkipListener(this))
				.setNegativeButton(R.string.Cancel,
						new SaveErrorCancelListener(this))
				.setOnCancelListener(new SaveErrorBackListener(this)).show()
				.setCanceledOnTouchOutside(false);
	}

	@Override
	public void onConflict(final FileAction action, final String filename,
			final String dst) {

		File file = new File(filename);
		File destination = new File(dst);

		// The first sentence depends only on whether the destination is a folder.
		String info = browser.activity
				.getResources()
				.getString(
						destination.isDirectory() ? R.string.This_distination_contain_a_folder
								: R.string.This_distination_contain_a_file,
						destination.getName())
				+ "\n";

		// Merging is offered only when source and destination are both folders; a file meeting a
		// folder, or a folder meeting a file, is asked as a replace. Copying folder A onto an
		// existing folder A gives the folder text plus the merge question.
		String result = browser.activity
				.getResources()
				.getString(
						destination.isDirectory()&&file.isDirectory() ? R.string.Do_you_still_want_to_merge_the_folder
								: R.string.Do_you_still_want_to_replace_the_file);
		info += result;

		// The Yes and Skip listeners are built with both paths; Cancel and back get only this
		// handler.
		new AlertDialog.Builder(browser.activity)
				.setTitle(R.string.Confirm_Replace)
				.setMessage(info)
				.setPositiveButton(R.string.Yes,
						new ReplaceConfirmYesListener(this, filename, dst))
				.setNeutralButton(R.string.Skip,
						new ReplaceConfirmSkipListener(this, filename, dst))
				.setNegativeButton(R.string.Cancel,
						new ReplaceConfirmCancelListener(this))
				.setOnCancelListener(new ReplaceConfirmBackListener(this)).show()
				.setCanceledOnTouchOutside(false);
	}

	@Override
	public void onTooLarge(final FileAction action, final String filename) {
		// Joins the cannot-save text, the not-enough-space text and the skip question.
		String info = browser.activity.getResources().getString(
				R.string.Cannot_save, browser.activity.getString(R.string.app_name), filename)
				+ browser.activity.getResources().getString(
						R.string.No_enough_free_space) + "\n"
				+ browser.activity.getResources().getString(
						R.string.Do_you_want_to_skip_this);
		new AlertDialog.Builder(browser.activity)
				.setTitle(R.string.Error)
				.setMessage(info)
				.setNeutralButton(R.string.Skip,
						new NoSpaceSkipListener(this))
				.setNegativeButton(R.string.Cancel,
						new NoSpaceCancelListener(this))
				.setOnCancelListener(new NoSpaceBackListener(this)).show()
				.setCanceledOnTouchOutside(false);
	}
}
