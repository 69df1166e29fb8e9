/*
 * Adapts a StorageBrowser to an Android list. The row count is cached and is refreshed from the
 * browser only in notifyDataSetChanged. Items are fetched from the browser by position, and row
 * views are built by a ViewProvider set after construction. Thumbnail requests go to a
 * ThumbnailManager owned by the adapter, whose results arrive through a ThumbnailUpdateListener,
 * while scroll listeners pause and resume its tasks.
 */
package com.torletro.filemanager.browser;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.torletro.filemanager.browse.StorageBrowser;
import com.torletro.filemanager.browse.FileItem;
import com.torletro.filemanager.browse.StorageType;
import com.torletro.filemanager.thumbnail.ThumbnailManager;

/**
 * List adapter over a StorageBrowser. Row views come from viewListener, and thumbnails come from this
 * adapter's own ThumbnailManager.
 */
public class FileListAdapter extends BaseAdapter {
    private Activity activity = null;
    private StorageBrowser browser = null;
    private ThumbnailManager thumbnailLoader = null;
    private ViewProvider viewListener = null;
    /**
     * Cached row count; it stays 0 until the first notifyDataSetChanged, so a new adapter shows no
     * rows.
     */
    private int count;

    public FileListAdapter(Activity activity, StorageBrowser browser) {
        count = 0;
        Log.d("CLListViewAdapter", "CLListViewAdapter");
        this.activity = activity;
        this.browser = browser;
        this.thumbnailLoader = new ThumbnailManager(this.activity);
        // Finished thumbnails are delivered through this listener, which sets each one on its
        // target ImageView.
        this.thumbnailLoader
                .setUpdateListener(new ThumbnailUpdateListener(this));
    }

    public StorageBrowser getBrowser() {
        Log.d("CLListViewAdapter", "getFileBrowser");
        return browser;
    }

    /**
     * The item passed on may be null for positions the browser cannot supply. It comes from the
     * caller, so a listing swapped in meanwhile by a background load cannot hand on an item whose
     * category was never set.
     */
    public void loadThumbnail(int position, FileItem item, ImageView imageview,
            boolean flag, ViewMode mode) {
        Log.v("CLListViewAdapter", "loadThumbnailToImageview " + position);
        thumbnailLoader.loadThumbnail(position,
                item, imageview, flag, mode);
    }

    public void setViewListener(ViewProvider viewprovider) {
        Log.d("CLListViewAdapter", "setOnGetViewListener");
        viewListener = viewprovider;
    }

    public void setThumbnailType(StorageType type) {
        Log.d("CLListViewAdapter", "setLoadThumbnailType " + type);
        thumbnailLoader.setDeviceType(type);
    }

    /**
     * Swapping the browser does not change the cached count; call notifyDataSetChanged afterwards
     * so getCount matches the new listing.
     */
    public void setBrowser(StorageBrowser filebrowser) {
        Log.d("CLListViewAdapter", "setFileBrowser");
        browser = filebrowser;
    }

    public void pauseThumbnails() {
        Log.d("CLListViewAdapter", "pauseThreadTask");
        thumbnailLoader.pauseTasks();
    }

    public void resumeThumbnails() {
        Log.d("CLListViewAdapter", "resumeThreadTask");
        thumbnailLoader.resumeTasks();
    }

    public int getCount() {
        // With no browser the list is empty, whatever count was cached.
        if (browser != null)
            return count;
        else
            return 0;
    }

    public Object getItem(int position) {
        Log.v("CLListViewAdapter", (new StringBuilder("getItem position="))
                .append(position).toString());
        FileItem fileitem = null;
        // A position outside the browser's range yields null instead of throwing, and FileListView
        // turns null into its placeholder.
        try {
            fileitem = browser.getFile(position);
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
        return fileitem;
    }

    public long getItemId(int position) {
        return (long) position;
    }

    public View getView(int position, View view, ViewGroup viewgroup) {
        Log.v("CLListViewAdapter", (new StringBuilder("getView position="))
                .append(position).toString());
        // Without a ViewProvider the recycled view is returned unchanged, and it may be null.
        if (viewListener != null)
            view = viewListener.createView(position, view, viewgroup);
        return view;
    }

    public void notifyDataSetChanged() {
        // The logged count is the value from before the refresh below.
        Log.v("CLListViewAdapter",
                (new StringBuilder("notifyDataSetChanged ")).append(getCount())
                        .toString());
        // Requires a browser to be set; the count is read here before the base class tells
        // observers to rebind.
        count = browser.getCount();
        super.notifyDataSetChanged();
    }
}
