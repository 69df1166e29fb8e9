/*
 * Binds a StorageBrowser's items to grid cells. getView reuses or inflates a cell, writes the
 * item's name and gives plain files a category from the application. It then hands the cell to its
 * own ThumbnailManager, whose results come back through a ThumbnailUpdater tied to this adapter.
 * Callers control thumbnail work with pause, resume and the storage type, replace the data with
 * setFileList, and set the check mode and placeholder flag that later getView calls read.
 */
package com.torletro.filemanager.browser;

import android.app.Activity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Checkable;
import android.widget.ListView;
import android.widget.TextView;

import com.torletro.filemanager.HPF130219_01.R;
import com.torletro.filemanager.Util.FileManagerApplication;
import com.torletro.filemanager.browse.StorageBrowser;
import com.torletro.filemanager.browse.FileItem;
import com.torletro.filemanager.browse.FileKind;
import com.torletro.filemanager.browse.StorageType;
import com.torletro.filemanager.thumbnail.ThumbnailManager;

/**
 * Grid adapter over a StorageBrowser. Each cell is a TextView whose top drawable is set later by
 * ThumbnailManager through ThumbnailUpdater.
 */
public class FileGridAdapter extends BaseAdapter {
    static String TAG = FileGridAdapter.class.getSimpleName();

    private StorageBrowser fileList;
    private LayoutInflater inflater;

    /**
     * Passed to every loadThumbnail call; stays true until setPlaceholdersOnly changes it.
     */
    private boolean placeholdersOnly = true;
    /**
     * getView only tests for CHOICE_MODE_NONE, and in that case it clears a leftover checked
     * state.
     */
    private int checkMode = ListView.CHOICE_MODE_NONE;

    private ThumbnailManager thumbnailService;
    private Activity activity;

    /**
     * The list may be null, and getCount then reports zero until setFileList is called.
     */
    public FileGridAdapter(Activity activity, StorageBrowser fileList) {
        this.fileList = fileList;

        inflater = LayoutInflater.from(activity);
        this.activity = activity;

        // Each adapter owns one ThumbnailManager, and its update listener is bound to this
        // adapter.
        thumbnailService = new ThumbnailManager(activity);
        thumbnailService.setUpdateListener(new ThumbnailUpdater(this));
    }

    /**
     * Pauses the thumbnail manager's tasks; they go on only after resumeThumbnails.
     */
    public void pauseThumbnails() {
        thumbnailService.pauseTasks();
    }

    /**
     * Set items checked mode.
     *
     * @param mode The choice mode that should modify the item "selected" state. Can
     *      be either <code>ListView.CHOICE_MODE_NONE</code>,
     *      <code>ListView.CHOICE_MODE_SINGLE</code>, and
     *      <code>ListView.CHOICE_MODE_MULTIPLE</code>.
     */
    public void setCheckMode(int mode) {
        checkMode = mode;
    }

    /**
     * Only logs the storage type and forwards it to the thumbnail manager.
     */
    public void setThumbnailType(StorageType type) {
        Log.d(TAG, "setLoadThumbnailType " + type);
        thumbnailService.setDeviceType(type);
    }

    /**
     * The grid is not notified here, so the new list shows only after notifyDataSetChanged.
     */
    public void setFileList(StorageBrowser fileList) {
        this.fileList = fileList;
    }

    /**
     * Read in getView, so it affects only cells bound after the call.
     */
    public void setPlaceholdersOnly(boolean placeholdersOnly) {
        this.placeholdersOnly = placeholdersOnly;
    }

    public void resumeThumbnails() {
        thumbnailService.resumeTasks();
    }

    @Override
    public int getCount() {
        // With no file list the grid is empty; getItem assumes one is set.
        return fileList != null ? fileList.getCount() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Needs a non-null fileList; the position goes straight to the browser.
        return fileList.getFile(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they change when the list is re-sorted or replaced.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        Log.d(TAG, "getView --- begin");

        // A non-null convertView is a recycled cell, so text and checked state are set on every
        // call.
        View view = convertView;

        if (view == null) {
            if (inflater == null) {
                Log.d(TAG, "getView: mLayoutInflater==null");
            }
            // The item_file root is used as both TextView and Checkable, so the layout must be
            // both.
            view = inflater.inflate(R.layout.item_file, null);
        }

        // Stays empty when the position has no item, so a recycled cell never keeps an old name.
        String text = "";
        Object fileObject = getItem(position);
        if (fileObject != null) {
            FileItem fileItem = (FileItem) fileObject;
            if (fileItem == null) {
                Log.d(TAG, "getView: fileItem==null");
            }
            text = fileItem.getName();
            // Only plain files get a category, recomputed from the path each time the cell is
            // bound.
            if (fileItem.getKind() == FileKind.File) {
                fileItem.setCategory(((FileManagerApplication) activity.getApplication()).getFileType(activity, fileItem.getPath()));
            }
            if (thumbnailService == null) {
                Log.d(TAG, "getView: mFileThumbnailService==null");
            }
            // Passes the view along so ThumbnailUpdater can set its top drawable when the
            // thumbnail is ready; the mode is always Grid here.
            thumbnailService.loadThumbnail(position, fileItem, view, placeholdersOnly, ViewMode.Grid);
        } else {
            Log.d(TAG, "getView: fileObject==null");
        }

        if ((TextView) view == null) {
            Log.d(TAG, "getView: ((TextView) view)==null");
        }
        ((TextView) view).setText(text);

        if ((Checkable) view == null) {
            Log.d(TAG, "getView: ((Checkable) view)==null");
        }
        // Clear a checked state that should not be set when no choice mode is active
        if (checkMode == ListView.CHOICE_MODE_NONE && ((Checkable) view).isChecked()) {
            // Recycled views can keep a checked state from a time when a choice mode was active.
            Log.w(TAG, "Wrong checked state at position: " + position);
            ((Checkable) view).setChecked(false);
        }

        Log.d(TAG, "getView --- end");

        return view;
    }
}
