package com.torletro.filemanager.browser;

class FileOperationListener implements com.torletro.filemanager.browse.RefreshListener{
    FileOperationListener(FileBrowser parent){
        owner = parent;
    }

    @Override
    public void onChanged(boolean success) {

        // On failure the operation bar is hidden; the list refreshes either way.
        if (! success){
            owner.setOperationVisible(false);
        }

        owner.listController.notifyDataSetChanged2();

    }
    final FileBrowser owner;
}
