/*
 * On a dialog click, rebuilds the path stack from a storage location's root down to the first
 * given file that lies beneath it. The shared static stack is cleared, then the root, each
 * intermediate directory and finally the file are pushed top-down through switchToPath. Null files
 * and files outside the location are skipped, and if none qualify the stack is left unchanged.
 */
package com.torletro.filemanager.browser;

import android.content.DialogInterface;

import com.torletro.filemanager.HPF130219_01.R;

import java.io.File;

class RootPathClickListener implements DialogInterface.OnClickListener{
    RootPathClickListener(FileBrowser parent, File[] files, com.torletro.filemanager.browse.StorageLocation item){
        owner = parent;
        this.files = files;
        this.item = item;
    }

    public void onClick(DialogInterface dialog, int which) {
        for (File file : files) {
            if (file == null) {
                continue;
            }
            String fs = file.getAbsolutePath();
            // The trailing '/' rules out siblings that only share the prefix, such as /storage/sd1
            // for the location /storage/sd.
            if (!fs.startsWith(item.getPath() + "/")) {
                continue;
            }

            // Clear path stack
            FileBrowser.pathStack.clear();

            // Create root item
            String rootTitle = owner.activity.getResources().getString(R.string.Root) + owner.formatPath(item.getPath());
            FileEntry item = new FileEntry(owner, this.item.getPath(), rootTitle, false, null);
            owner.switchToPath(item);

            // The scan starts at the '/' right after the location path, and each later '/' marks
            // an ancestor. For location /mnt/sd and file /mnt/sd/a/b/c.txt, it pushes /mnt/sd/a
            // and then /mnt/sd/a/b, and the file is pushed after the loop.
            int p_start = this.item.getPath().length();
            while (p_start >= 0) {
                p_start = fs.indexOf("/", p_start + 1);
                if (p_start < 0) {
                    break;
                }

                String fx = fs.substring(0, p_start);
                String[] fxParts = fx.split("/");
                String fxTitle = fxParts[fxParts.length - 1];

                item = new FileEntry(owner, fx, fxTitle, false, null);
                owner.switchToPath(item);
            }

            String[] fsParts = fs.split("/");
            String fsTitle = fsParts[fsParts.length - 1];

            item = new FileEntry(owner, fs, fsTitle, false, null);
            owner.switchToPath(item);
            break;
        }
    }
    final FileBrowser owner;
    final File[] files;
    final com.torletro.filemanager.browse.StorageLocation item;
}
