/*
 * Handles the confirm button of the rename dialog by passing the typed name to the LocalBrowser.
 * On success it removes the old media entry, ends select mode, runs a media scan and moves
 * preference keys tied to the old path onto the new path. Folders carry over their sort options
 * and sort order, and files carry over their recently-opened entry. On failure an error dialog
 * offers Rename, which restarts renaming through RenameRetryListener, or Cancel.
 */
package com.torletro.filemanager.browser;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;

import com.torletro.filemanager.HPF130219_01.R;
import com.torletro.filemanager.Util.PreferencesUtil;

class RenameClickListener implements DialogInterface.OnClickListener{
    RenameClickListener(FileBrowser parent, EditText nameInput, com.torletro.filemanager.browse.LocalBrowser renamer, com.torletro.filemanager.browse.LocalFileItem file, com.torletro.filemanager.browse.LocalFileItem sortSource){
        owner = parent;
        this.nameInput = nameInput;
        this.renamer = renamer;
        this.file = file;
        this.sortSource = sortSource;
    }

    public void onClick(DialogInterface dialog, int which){
        String newName = nameInput.getText().toString();
        if (renamer.renameFile(file, newName))
        {
            // The media entry is dropped using sortSource's path, and the scan that follows can
            // then pick up the renamed item.
            FileBrowser.deleteMediaFile(owner.activity, sortSource.getPath());
            owner.setSelectModeOn(false);

            FileBrowser.triggerMediaScanner(owner.activity, 1);

            /*
             * Move the sort option to new path.
             */
            if (file.getKind() == com.torletro.filemanager.browse.FileKind.Folder){
                // The old key comes from sortSource, and the new key is file's parent path plus
                // '/' plus the typed name. For example, parent /sdcard/Docs and name Notes give
                // /sdcard/Docs/Notes.
                PreferencesUtil.renamePreferenceKey(owner.activity, "sort_options", sortSource.getPath(), file.getParentPath() + "/" + newName);
                PreferencesUtil.renamePreferenceKey(owner.activity, "sort_order", sortSource.getPath(), file.getParentPath() + "/" + newName);
            }
            /*
             * Update recently open list
             */
            else if (file.getKind() == com.torletro.filemanager.browse.FileKind.File){
                PreferencesUtil.renamePreferenceKey(owner.activity, "recently_opened_list", sortSource.getPath(), file.getParentPath() + "/" + newName);
            }
        }
        else
        {
            // The message combines the app name, the file's current name and the name that was
            // refused.
            String text = owner.activity.getResources().getString(R.string.Cannot_rename_to, owner.activity.getString(R.string.app_name), file.getName(), newName);

            // Touching outside cannot dismiss this dialog, and Cancel uses the owner's shared
            // cancel listener.
            new AlertDialog.Builder(owner.activity)
                    .setTitle(R.string.Error)
                    .setMessage(text)
                    .setPositiveButton(R.string.Rename, new RenameRetryListener(this))
                    .setNegativeButton(R.string.Cancel, owner.cancelListener)
                    .show()
                    .setCanceledOnTouchOutside(false);
        }
    }
    final FileBrowser owner;
    final EditText nameInput;
    final com.torletro.filemanager.browse.LocalBrowser renamer;
    final com.torletro.filemanager.browse.LocalFileItem file;
    final com.torletro.filemanager.browse.LocalFileItem sortSource;
}
