/*
 * Starts a search from the search dialog by storing the lower-cased query on the owner, and an
 * empty query does nothing. While homePath is null, it records the home path, view type and
 * device. It then forces list view, ends select mode, replaces any search node already on top of
 * the path stack and runs the search on the list's browser.
 */
package com.torletro.filemanager.browser;

import android.content.DialogInterface;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import com.torletro.filemanager.HPF130219_01.R;

import java.util.Locale;

class SearchClickListener implements DialogInterface.OnClickListener{
    SearchClickListener(FileBrowser parent, EditText input){
        owner = parent;
        this.input = input;
    }

    public void onClick(DialogInterface dialog, int which) {
        // Locale.ENGLISH keeps lower-casing the same on every device, so 'I' becomes 'i' even
        // under a Turkish locale.
        owner.searchQuery = input.getText().toString().toLowerCase(Locale.ENGLISH);
        if (owner.searchQuery != null && owner.searchQuery.length() > 0) {
            /*
             * Enter the search mode.
             */
            String currentPath = owner.getCurrentPath();
            if (owner.homePath == null){
                owner.homePath = currentPath;
                owner.viewType = owner.listController.getViewType();
                owner.localDevice = owner.getCurrentDevice();
            }

            owner.listController.toggleListGrid(false);
            owner.listController.showSearchResult(owner.searchQuery);

            // ToolsBarToggleTask also keeps this views button hidden while isSearchMode is true.
            owner.activity.findViewById(R.id.btn_views).setVisibility(View.GONE);

            owner.setLoadingVisible(true);
            if (owner.isSelectMode){
                owner.setSelectModeOn(false);
            }

            // Searching again replaces the search node already on top instead of stacking a second
            // one, so only one search node sits at the top.
            if (FileBrowser.pathStack.get(FileBrowser.pathStack.size() - 1).isSearch) {
                Log.i(FileBrowser.TAG, "Search in '" + currentPath + "' again");
                FileBrowser.pathStack.remove(FileBrowser.pathStack.size() - 1);
            }

            /*
             * Push the search node onto stack.
             *
             * NOTE: the search node shall always be at the last position in the path stack.
             */
            FileEntry item = new FileEntry(owner, currentPath, "", true, owner.searchQuery);
            FileBrowser.pathStack.add(item);

            owner.isSearchMode = true;

            /*
             * Show search results.
             */
            owner.listController.getFileBrowser().search(owner.searchQuery, false);
        }
    }

    final FileBrowser owner;
    final EditText input;
}
