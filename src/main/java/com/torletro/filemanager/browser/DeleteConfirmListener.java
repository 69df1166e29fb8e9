/*
 * Confirms a delete: the button hands the stored file list to the owner's file operator with the
 * DELETE action and null as the last argument.
 */
package com.torletro.filemanager.browser;

import android.content.DialogInterface;

import java.util.ArrayList;

class DeleteConfirmListener implements DialogInterface.OnClickListener{
    DeleteConfirmListener(FileBrowser parent, ArrayList selectedFiles){
        owner = parent;
        this.selectedFiles = selectedFiles;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        owner.fileOperator.start(owner.activity, com.torletro.filemanager.browse.FileAction.DELETE, selectedFiles, null);
    }

    final FileBrowser owner;
    final ArrayList selectedFiles;
}
