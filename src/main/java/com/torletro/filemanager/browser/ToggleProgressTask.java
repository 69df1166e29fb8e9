package com.torletro.filemanager.browser;

import android.view.View;

/**
 * Swaps the loading view and the empty-list view; the empty view appears only once loading has
 * ended.
 */
class ToggleProgressTask implements Runnable{
    ToggleProgressTask(FileBrowser parent, boolean visible){
        owner = parent;
        this.visible = visible;
    }

    public void run(){
        if (visible) {
            owner.loadingView.setVisibility(View.VISIBLE);

            owner.listController.setEmptyViewVisible(false);
        }
        else{
            owner.loadingView.setVisibility(View.GONE);

            // After loading, the empty view shows only when the data source holds zero entries.
            if (owner.listController.getDataSource().getCount() == 0){
                owner.listController.setEmptyViewVisible(true);
            }
            else{
                owner.listController.setEmptyViewVisible(false);
            }
        }
    }

    final FileBrowser owner;
    final boolean visible;
}
