/*
 * Handles taps in the view-type menu. List or grid switches the list controller's layout and
 * re-applies the current search query, while the recent-open entry starts a separate activity.
 * Whatever button was tapped, it then drops the popup menu id list, restores the selection,
 * refreshes the UI and dismisses the popup.
 */
package com.torletro.filemanager.browser;

import android.content.Intent;
import android.util.Log;
import android.view.View;

import com.torletro.filemanager.HPF130219_01.R;
import com.torletro.filemanager.Util.FileUtils;
import com.torletro.filemanager.app.RecentOpenActivity;

class BrowserTypeClickListener implements View.OnClickListener{
    BrowserTypeClickListener(FileBrowser parent){
        owner = parent;
    }

    public void onClick(View view){

        switch (view.getId()) {
            case R.id.btn_browsertype_list:
                /*
                 * Simple list.
                 */

                Log.d(FileBrowser.TAG, "btn_browsertype_list");
                owner.listController.toggleListGrid(false);
                owner.listController.showSearchResult(owner.searchQuery);
                break;

            case R.id.btn_browsertype_grid:
                /*
                 * Grid.
                 */
                Log.d(FileBrowser.TAG, "btn_browsertype_grid");
                owner.listController.toggleListGrid(true);
                owner.listController.showSearchResult(owner.searchQuery);
                break;

            case R.id.btn_sort_recent_open:
                Intent intent = new Intent(owner.activity, RecentOpenActivity.class);
                owner.activity.startActivity(intent);
                break;

        }

        // The null check lets this run when no ids were recorded, and nulling the field afterwards
        // marks them as used.
        if (owner.popupMenuIds != null) {
            owner.popupMenuIds.clear();
            owner.popupMenuIds = null;
        }

        // Runs for every id, including ones no case matches, since the switch has no default.
        owner.restoreSelection();

        owner.refreshUi();

        FileUtils.dismissPopup();
    }

    final FileBrowser owner;
}
