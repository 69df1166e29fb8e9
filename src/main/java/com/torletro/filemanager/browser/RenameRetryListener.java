/*
 * Retries a failed rename by calling the owner's renameSelected again with the file name held by
 * the originating RenameClickListener.
 */
package com.torletro.filemanager.browser;

import android.content.DialogInterface;

class RenameRetryListener implements DialogInterface.OnClickListener{
    RenameRetryListener(RenameClickListener parent){
        this.parent = parent;
    }

    public void onClick(DialogInterface dialog, int which) {
        parent.owner.renameSelected(parent.file.getName());
    }
    final RenameClickListener parent;
}
