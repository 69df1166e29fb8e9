/*
 * Shows or hides the loading indicator. Showing it also hides the empty-list text, while hiding it
 * shows that text only when the list's browser has zero items, such as an empty folder once
 * loading ends.
 */
package com.torletro.filemanager.browser;

import android.view.View;

class ToggleProgressTask implements Runnable{
    ToggleProgressTask(FileBrowser parent, boolean visible){
        owner = parent;
        this.visible = visible;
    }

    public void run(){
        if (visible) {
            owner.mLoadingView.setVisibility(View.VISIBLE);

            owner.listController.showHideEmptyText(false);
        }
        else{
            owner.mLoadingView.setVisibility(View.GONE);

            if (owner.listController.getFileBrowser().getCount() == 0){
                owner.listController.showHideEmptyText(true);
            }
            else{
                owner.listController.showHideEmptyText(false);
            }
        }
    }

    final FileBrowser owner;
    final boolean visible;
}
