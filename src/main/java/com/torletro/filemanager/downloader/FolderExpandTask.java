package com.torletro.filemanager.downloader;

import android.os.AsyncTask;

import com.torletro.filemanager.Util.CopyMode;
import com.torletro.filemanager.Util.FileUtils;
import com.torletro.filemanager.browse.DriveFileItem;
import com.torletro.filemanager.browse.FileKind;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.File;
import com.google.api.services.drive.model.FileList;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Walks a Drive folder breadth-first in the background and creates the local directories. The
 * collected file downloads are handed to the manager on the main thread.
 */
class FolderExpandTask extends AsyncTask<DownloadTask, Void, ArrayList<DownloadTask>> {
    final DriveDownloadManager owner;
    private int ticket;
    private Drive drive;

    public FolderExpandTask(DriveDownloadManager owner, int ticket, Drive drive) {
        super();
        this.owner = owner;
        this.ticket = ticket;
        this.drive = drive;
    }

    /**
     * Creates the local folder tree of a Drive folder and lists its files.
     *
     * @return a download task for every file in the folder and its subfolders.
     */
    protected ArrayList<DownloadTask> listFiles(DownloadTask... params) {
        Map<String, String> parentToPathMap = new HashMap<String, String>();
        ArrayList<DownloadTask> result = new ArrayList<DownloadTask>();
        DownloadTask downloader = params[0];
        DriveFileItem item = (DriveFileItem) downloader.item;
        if (item.getKind() == FileKind.Folder) {
            ArrayList<File> itemQueue = new ArrayList<File>();
            itemQueue.add(item.getDriveFile());
            // Maps a Drive parent id to a local directory. Seeding it with the root's first parent
            // places the root folder under downloader.path. An item goes under the first of its
            // parents that the map holds: the folder it was listed in, unless another of its
            // parents was walked before.
            parentToPathMap.put(item.getDriveFile().getParents().get(0).getId(), downloader.path);

            // Breadth-first order dequeues a folder before its subfolders, so a folder's parent
            // path is already in the map when it is looked up.
            while (itemQueue.isEmpty() == false) {
                File current = itemQueue.remove(0);
                String parentDir = null;
                for (int i = 0; parentDir == null && i < current.getParents().size(); i++)
                    parentDir = parentToPathMap.get(current.getParents().get(i).getId());
                // Taking a unique name keeps an existing local folder from being merged with the
                // download.
                String folderName = FileUtils.uniqueFileName(parentDir, current.getTitle(), CopyMode.DOWNLOAD);
                java.io.File folderDir = new java.io.File(parentDir, folderName);
                // A title that resolves outside parentDir, such as one containing "..", is
                // skipped. Its contents are never listed.
                if (!isInsideFolder(parentDir, folderDir)) {
                    continue;
                }
                folderDir.mkdirs();
                String dir = parentDir + "/" + folderName;
                parentToPathMap.put(current.getId(), dir);

                // search children
                String query = "'" + current.getId() + "' in parents and trashed = false";
                try {
                    Drive.Files.List request = drive.files().list().setQ(query);
                    do {
                        FileList children = request.execute();
                        // The next page token is read before the items are processed. The loop
                        // ends when Drive returns no token or an empty one.
                        request.setPageToken(children.getNextPageToken());

                        if (children.getItems().size() > 0) {
                            for (File child : children.getItems()) {
                                DriveFileItem childItem = new DriveFileItem(child);
                                if (childItem.getKind() == FileKind.File) {
                                    result.add(new DownloadTask(childItem, dir));
                                } else // folder
                                {
                                    itemQueue.add(child);
                                }
                            }
                        }
                    } while (request.getPageToken() != null && request.getPageToken().length() > 0);
                } catch (IOException e) {
                    // A failed listing fails the whole folder download: no list is handed on.
                    e.printStackTrace();
                    return null;
                }
            }
        }
        return result;
    }

    /**
     * Canonical paths resolve ".." and links. The trailing separator keeps "/a/bc" from counting
     * as inside "/a/b". Any I/O error counts as outside.
     */
    private static boolean isInsideFolder(String baseDir, java.io.File target) {
        try {
            String base = new java.io.File(baseDir).getCanonicalPath();
            String path = target.getCanonicalPath();
            String prefix = base.endsWith(java.io.File.separator) ? base : base + java.io.File.separator;
            return path.startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Runs on the main thread. An empty result still goes to downloadFiles, where its total size
     * is 0; no result, from a failed listing, fails the ticket.
     */
    protected void deliverResult(ArrayList<DownloadTask> result) {
        if (result != null)
            owner.downloadFiles(ticket, result);
        else if (owner.callback != null)
            owner.callback.onTaskStatus(ticket, -101);
        drive = null;
    }

    @Override
    protected ArrayList<DownloadTask> doInBackground(DownloadTask... params) {
        return listFiles(params);
    }

    @Override
    protected void onPostExecute(ArrayList<DownloadTask> result) {
        deliverResult(result);
    }

}
