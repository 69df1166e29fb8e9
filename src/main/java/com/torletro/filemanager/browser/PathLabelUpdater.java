package com.torletro.filemanager.browser;

import com.torletro.filemanager.HPF130219_01.R;

import java.util.Iterator;

class PathLabelUpdater implements Runnable{
    PathLabelUpdater(FileBrowser parent){
        owner = parent;
    }

    public void run() {
        int i;
        // Builds the breadcrumb label by storage type; every branch also writes it to
        // com.box.androidlib.l.a.
        if (owner.currentDevice.type == com.torletro.filemanager.browse.StorageType.GOOGLE) {
            // GOOGLE: entries are joined with " | ", and a search node shows as (Search "query").
            String path = FileBrowser.pathStack.get(0).title;
            for (i = 1; i < FileBrowser.pathStack.size(); i++) {
                if (FileBrowser.pathStack.get(i).isSearch)
                    path += " | (" + owner.activity.getResources().getString(R.string.Search) + " \"" + owner.searchQuery + "\") ";
                else
                    path += " | " + FileBrowser.pathStack.get(i).title;
            }
            owner.pathText.setText(path);
            com.box.androidlib.l.a = path;
        } else if (owner.currentDevice.type == com.torletro.filemanager.browse.StorageType.BOX) {
            // BOX: first entry's title, then each segment of the top entry's title. E.g. "/a/b"
            // splits to "", "a", "b" and adds " | a | b".
            String[] paths = FileBrowser.pathStack.get(FileBrowser.pathStack.size() - 1).title.split("/");

            String path = FileBrowser.pathStack.get(0).title;
            for (i = 1; i < paths.length; i++)
                path += " | " + paths[i];
            owner.pathText.setText(path);
            com.box.androidlib.l.a = path;
        } else {

            // Taken when the current path has more than one '/'-segment beyond the path of the
            // entry below the top.
            if (FileBrowser.pathStack.size() > 1 &&
                    owner.getCurrentPath().split("/").length - FileBrowser.pathStack.get(FileBrowser.pathStack.size() - 2).path.split("/").length > 1){

                String[] paths = FileBrowser.pathStack.get(FileBrowser.pathStack.size() - 2).path.split("/");
                String[] pathCurrent = owner.getCurrentPath().split("/");

                String path = "";
                // Joins every entry except the top one, skipping empty titles.
                for (i = 0; i < FileBrowser.pathStack.size() - 1; i++) {
                    if (FileBrowser.pathStack.get(i).title.isEmpty())
                        continue;

                    if (! path.isEmpty())
                        path += " | ";
                    path += FileBrowser.pathStack.get(i).title;
                }

                // Append the path segments below the last common ancestor
                for (i = 0; i < paths.length; i++){

                    // The guard above keeps pathCurrent longer than paths, so index i stays in
                    // range. Stops at the first differing segment or the last one, then appends
                    // the remaining current segments.
                    if (pathCurrent[i].equals(paths[i]) == false || i == paths.length-1) {

                        for (int j = i+1; j < pathCurrent.length; j++){
                            path += " | " + pathCurrent[j];
                        }
                        break;
                    }
                }

                owner.pathText.setText(path);
                com.box.androidlib.l.a = path;
            }
            else {
                String path = "";
                for (Iterator iterator = FileBrowser.pathStack.iterator(); iterator.hasNext();) {
                    FileEntry entry = (FileEntry) iterator.next();
                    // Entries with an empty title add neither text nor a separator.
                    if (entry.title.isEmpty())
                        continue;

                    if (!path.isEmpty())
                        path += " | ";
                    path += entry.title;
                }

                owner.pathText.setText(path);
                com.box.androidlib.l.a = path;
            }
        }
    }

    final FileBrowser owner;
}
