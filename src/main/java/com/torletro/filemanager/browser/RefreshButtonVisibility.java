/*
 * Shows or hides the refresh button according to the flag fixed at construction. Hiding uses GONE
 * rather than INVISIBLE, so no layout space stays reserved.
 */
package com.torletro.filemanager.browser;

import android.view.View;

import com.torletro.filemanager.HPF130219_01.R;

class RefreshButtonVisibility implements Runnable{
    RefreshButtonVisibility(FileBrowser parent, boolean visible){
        this.owner = parent;
        this.visible = visible;
    }

    public void run(){
        if (visible)
            owner.activity.findViewById(R.id.btn_refresh).setVisibility(View.VISIBLE);
        else
            owner.activity.findViewById(R.id.btn_refresh).setVisibility(View.GONE);
    }

    final FileBrowser owner;
    final boolean visible;
}
