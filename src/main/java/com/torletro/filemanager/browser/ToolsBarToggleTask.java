/*
 * Sets the toolbar to one of two states based on the drive-info view's visibility, which it reads
 * but never changes. While drive info is visible, the file list becomes invisible and the refresh,
 * tools, sort, search and views buttons are hidden. Otherwise the list and those buttons return.
 */
package com.torletro.filemanager.browser;

import android.view.View;
import android.widget.LinearLayout;

import com.torletro.filemanager.HPF130219_01.R;
import com.torletro.filemanager.app.MainActivity;

class ToolsBarToggleTask implements Runnable{

    ToolsBarToggleTask(FileBrowser parent){
        owner = parent;
    }

    public void run(){
        if (owner.driveInfoView.getVisibility() == View.VISIBLE)
        {
            // INVISIBLE keeps the list's layout space, unlike the GONE used for the buttons.
            owner.listController.setVisibility(View.INVISIBLE);

            owner.setRefreshVisible(false);
            owner.activity.findViewById(R.id.btn_tools).setVisibility(View.GONE);
            ((LinearLayout)owner.activity.findViewById(R.id.btn_sort)).setVisibility(View.GONE);
            owner.activity.findViewById(R.id.btn_search).setVisibility(View.GONE);
            owner.activity.findViewById(R.id.btn_views).setVisibility(View.GONE);
        }
        else
        {
            owner.listController.setVisibility(View.VISIBLE);

            owner.setRefreshVisible(true);
            owner.activity.findViewById(R.id.btn_tools).setVisibility(View.VISIBLE);
            ((LinearLayout)owner.activity.findViewById(R.id.btn_sort)).setVisibility(View.VISIBLE);
            // When shown, search depends on the app-wide flag, and views stays hidden during
            // search mode.
            owner.activity.findViewById(R.id.btn_search).setVisibility(MainActivity.searchButtonEnabled ? View.VISIBLE : View.GONE);
            owner.activity.findViewById(R.id.btn_views).setVisibility(!owner.isSearchMode ? View.VISIBLE : View.GONE);
        }
    }

    final FileBrowser owner;
}
