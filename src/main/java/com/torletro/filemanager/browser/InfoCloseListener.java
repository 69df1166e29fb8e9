/*
 * Button handler over a FileBrowser. The button index is ignored, so any button this is attached
 * to stops the browser's file operation.
 */
package com.torletro.filemanager.browser;

import android.content.DialogInterface;

class InfoCloseListener implements DialogInterface.OnClickListener{
    InfoCloseListener(FileBrowser parent){
        owner = parent;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // Cancels the running file operation, then closes the dialog.
        owner.fileOperator.cancel();
        dialogInterface.dismiss();
    }

    final FileBrowser owner;
}
