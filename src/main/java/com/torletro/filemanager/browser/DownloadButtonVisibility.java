/*
 * Shows or hides the download-task button according to the flag fixed at construction. Hiding uses
 * GONE, so the button also gives up its layout space.
 */
package com.torletro.filemanager.browser;

import android.view.View;

import com.torletro.filemanager.HPF130219_01.R;

class DownloadButtonVisibility implements Runnable{
    DownloadButtonVisibility(FileBrowser parent, boolean visible){
        this.owner = parent;
        this.visible = visible;
    }

    public void run(){
        if (visible)
            owner.activity.findViewById(R.id.btn_download_task).setVisibility(View.VISIBLE);
        else
            owner.activity.findViewById(R.id.btn_download_task).setVisibility(View.GONE);
    }

    final FileBrowser owner;
    final boolean visible;
}
