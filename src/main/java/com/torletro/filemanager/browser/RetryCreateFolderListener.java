/*
 * Retry button of the folder-creation error dialog. It calls the owner's createFolder again with
 * the failed name, reached through the originating CreateFolderClickListener.
 */
package com.torletro.filemanager.browser;

import android.content.DialogInterface;

class RetryCreateFolderListener implements DialogInterface.OnClickListener{
    RetryCreateFolderListener(CreateFolderClickListener parent, String folderName){
        this.parent = parent;
        this.folderName = folderName;
    }

    public void onClick(DialogInterface dialog, int which){
        parent.owner.createFolder(folderName);
    }

    CreateFolderClickListener parent;
    String folderName;
}
