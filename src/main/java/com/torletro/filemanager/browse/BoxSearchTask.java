/*
 * Lists or searches a Box folder tree in the background and hands the results to a LoadCallback.
 * doInBackground walks folders first-in first-out from the starting folderId, wraps each kept
 * entry as a BoxFileItem and publishes one batch per folder, which onProgressUpdate passes to
 * listener.onResult on the UI thread. Sub-folders are queued only when filterText is non-empty, so
 * without a filter a single level is listed. Any exception ends the walk and becomes the task's
 * result, so onPostExecute reports either onError or onFinished.
 */
package com.torletro.filemanager.browse;

import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * The String parameters are ignored; progress values are per-folder batches and the result is the
 * caught Throwable or null.
 */
public class BoxSearchTask extends AsyncTask<String, ArrayList<FileItem>, Throwable> {

    private static final String LOG_TAG = BoxSearchTask.class.getSimpleName();
    private LoadCallback listener = null;
    private String authToken;
    /**
     * Holds the starting folder and is overwritten by each folder taken from the queue, so after a
     * run it holds the last folder searched.
     */
    private long folderId;
    private String filterText;

    public BoxSearchTask(String authToken, long folderId, String filterText, LoadCallback listener) {
        super();
        this.listener = listener;
        this.authToken = authToken;
        this.folderId = folderId;
        this.filterText = filterText;
    }

    @Override
    protected Throwable doInBackground(String... strings) {

        Throwable errorThrown = null;

        try {
            ArrayList<Long> notSearchedFolders = new ArrayList<Long>();
            notSearchedFolders.add(folderId);

            while (notSearchedFolders.size()>0){
                ArrayList<FileItem> items = new ArrayList<FileItem>();
                // remove(0) takes the oldest entry, so folders are searched level by level.
                folderId = notSearchedFolders.remove(0);
                com.box.androidlib.k boxClient;
                boxClient = com.box.androidlib.k.a("YOUR_BOX_API_KEY");
                com.box.androidlib.a.b folder = boxClient.a(authToken, folderId, new String[] {"onelevel", "show_path_ids", "show_path_names"}).a();

                Iterator<? extends com.box.androidlib.a.b> iterFolder = folder.h().iterator();
                while (iterFolder.hasNext() && !isCancelled()) {
                    com.box.androidlib.a.b cur = iterFolder.next();
                    // A null or empty filter keeps every entry; otherwise an entry is kept when
                    // its lowercased value contains filterText as given.
                    if(filterText == null || filterText.length()<=0){
                        items.add(new BoxFileItem(cur, FileKind.Folder));
                    }
                    else if((cur.b().toLowerCase()).contains(filterText)){
                        items.add(new BoxFileItem(cur, FileKind.Folder));
                    }

                    // while filtering, sub-folders are searched as well
                    if(filterText != null  && filterText.length()>0) {
                        notSearchedFolders.add(cur.a());
                    }
                }

                Iterator<? extends com.box.androidlib.a.a> iterFile = folder.g().iterator();
                while (iterFile.hasNext() && !isCancelled()) {
                    com.box.androidlib.a.a cur = iterFile.next();
                    if(filterText == null || filterText.length()<=0){
                        items.add(new BoxFileItem(cur, FileKind.File));
                    }
                    else if((cur.b().toLowerCase()).contains(filterText)){
                        items.add(new BoxFileItem(cur, FileKind.File));
                    }
                }

                // An empty batch is still published when nothing in the folder was kept.
                if(!isCancelled()){
                    publishProgress(items);
                }
            }

        } catch (com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException e) {
            // Each failure ends the whole walk; batches already published stay with the listener.
            Log.w(LOG_TAG, "UserRecoverableAuthIOException occurred");
            e.printStackTrace();
            errorThrown = e;
        } catch (IllegalArgumentException e) {
            Log.w(LOG_TAG, "IllegalArgumentException occurred");
            e.printStackTrace();
            errorThrown = e;
        } catch (IOException e) {
            Log.w(LOG_TAG, "IOException occurred");
            e.printStackTrace();
            errorThrown = e;
        } catch (Throwable e) {
            Log.w(LOG_TAG, "Throwable occurred");
            e.printStackTrace();
            errorThrown = e;
        }
        return errorThrown;
    }

    @Override
    protected void onProgressUpdate(ArrayList<FileItem>... values) {
        // publishProgress is called with one list, so only values[0] is filled.
        listener.onResult(values[0]);
    }

    @Override
    protected void onPostExecute(Throwable errorThrown) {
        // After a cancel, AsyncTask calls onCancelled instead of this method, so the listener gets
        // neither callback.
        if(errorThrown != null){
            this.listener.onError(errorThrown);
        }
        else{
            // A null result means the whole search ran; success is reported through onFinished.
            this.listener.onFinished();
        }
    }
}
