/*
 * Receives refresh events from the browse layer for one FileBrowser. It only ever hides the
 * loading view, never shows it, so showing that view is left to other callers.
 */
package com.torletro.filemanager.browser;

class LoadStateListener implements com.torletro.filemanager.browse.RefreshListener{
    LoadStateListener(FileBrowser parent){
        owner = parent;
    }

    @Override
    public void onChanged(boolean isLoading) {

        // Once loading ends the loading view is hidden; the list refreshes either way.
        if (! isLoading){
            owner.setLoadingVisible(false);
        }

        owner.listController.notifyDataSetChanged();

    }
    final FileBrowser owner;
}
