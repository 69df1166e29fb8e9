/*
 * Handles the confirm button of the new-folder dialog by passing the typed name to the given
 * LocalBrowser. On success it leaves select mode and triggers a media scan. On failure it shows an
 * error dialog whose Retry button tries the same name again through RetryCreateFolderListener.
 */
package com.torletro.filemanager.browser;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;

import com.torletro.filemanager.HPF130219_01.R;

class CreateFolderClickListener implements DialogInterface.OnClickListener{
    CreateFolderClickListener(FileBrowser parent, EditText nameInput, com.torletro.filemanager.browse.LocalBrowser creator){
        this.owner = parent;
        this.nameInput = nameInput;
        this.creator = creator;
    }

    public void onClick(DialogInterface dialog, int which){
        String newName = nameInput.getText().toString();
        // The name is not checked here, so an empty or invalid name is left to createFolder, and a
        // false result leads to the error dialog.
        if (creator.createFolder(newName)) {
            owner.setSelectModeOn(false);
            FileBrowser.triggerMediaScanner(owner.activity, 1);
        } else {
            String text = owner.activity.getResources().getString(R.string.Cannot_create_folder, owner.activity.getString(R.string.app_name), newName);

            // Touching outside cannot cancel this dialog, so the user must pick Retry or Cancel,
            // and Cancel only closes it.
            new AlertDialog.Builder(owner.activity)
                    .setTitle(R.string.Error)
                    .setMessage(text)
                    .setPositiveButton(R.string.Retry, new RetryCreateFolderListener(this, newName))
                    .setNegativeButton(R.string.Cancel, null)
                    .show()
                    .setCanceledOnTouchOutside(false);
        }
    }

    final FileBrowser owner;
    final EditText nameInput;
    final com.torletro.filemanager.browse.LocalBrowser creator;
}
