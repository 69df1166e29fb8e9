/*
 * Wires a ListView found inside a container to a FileListAdapter and acts as that adapter's
 * ViewProvider. A row request goes from adapter.getView to createView here, then to getItem for
 * the file item, then to the RowViewProvider, which calls loadThumbnail back here. getItem stamps
 * each plain file with a category from the application before passing it on. A
 * BrowserScrollListener pauses thumbnail loading while the list scrolls.
 */
package com.torletro.filemanager.browser;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.torletro.android.widget.OnItemClickListener;
import com.torletro.android.widget.OnItemLongClickListener;
import com.torletro.filemanager.Util.FileManagerApplication;
import com.torletro.filemanager.browse.StorageBrowser;
import com.torletro.filemanager.browse.FileItem;
import com.torletro.filemanager.browse.FileKind;
import com.torletro.filemanager.browse.StorageType;

public class FileListView implements ViewProvider {

    private Activity activity = null;
    private ViewGroup container = null;
    private ListView listView = null;
    FileListAdapter adapter = null;
    private EmptyItem placeholder = null;
    private int listViewId = -1;
    private int overlayId = -1;

    private final ViewGroup overlay;
    RowViewProvider rowListener = null;
    OnItemClickListener gestureListener = null;
    OnItemLongClickListener selectionListener = null;

    public FileListView(Activity activity, ViewGroup container,
            StorageBrowser browser, int listViewId) {
        Log.d("CLListView", "CLListView construct");
        this.activity = activity;
        this.container = container;
        this.listViewId = listViewId;
        this.overlay = (ViewGroup) this.container.findViewById(overlayId);
        this.listView = ((ListView) this.container.findViewById(this.listViewId));
        this.adapter = new FileListAdapter(this.activity, browser);
        this.adapter.setViewListener(this);
        this.placeholder = null;
        // The adapter starts with a count of 0, so rows appear only after its notifyDataSetChanged
        // runs.
        this.listView.setAdapter(this.adapter);
        this.listView.setOnScrollListener(new BrowserScrollListener(this));
    }

    public View createView(int position, View view, ViewGroup viewgroup) {
        Log.v("CLListView", (new StringBuilder("onGetView ")).append(position)
                .toString());
        // Until setRowListener is called, rows are not built and the recycled view, possibly null,
        // is returned.
        if (rowListener == null) {
            Log.e("CLListView", "mOnGetViewListener == null");
            return view;
        } else {
            Object obj = getItem(position);
            view = rowListener.createRowView(position, view, viewgroup, obj,
                    this);
            return view;
        }
    }

    public StorageBrowser getBrowser() {
        Log.d("CLListView", "setBrowser");
        return adapter.getBrowser();
    }

    public Object getItem(int position) {
        Log.v("CLListView", (new StringBuilder("getItem ")).append(position)
                .toString());
        Object obj = adapter.getItem(position);
        // Positions the adapter cannot supply become the placeholder object rather than a
        // FileItem. Plain files get their category recomputed from their path on every call, and
        // folders are left as they are.
        if (obj == null) {
            obj = placeholder;
        } else if (((FileItem) obj).getKind() == FileKind.File) {
            ((FileItem) obj)
                    .setCategory(((FileManagerApplication) activity
                            .getApplication()).getFileType(activity,
                            ((FileItem) obj).getPath()));
        }
        return obj;
    }

    /**
     * Looks the item up again by position, category included, and hands it to the adapter.
     */
    public void loadThumbnail(int position, ImageView imageview,
            boolean flag, ViewMode mode) {
        Log.v("CLListView",
                (new StringBuilder("loadThumbnailToImageview ")).append(
                        position).toString());
        // The cast assumes getItem returned a FileItem for this position.
        adapter.loadThumbnail(position, (FileItem) getItem(position), imageview, flag, mode);
    }

    public void setRowListener(RowViewProvider rowviewprovider) {
        rowListener = rowviewprovider;
    }

    /**
     * Chooses the storage type the thumbnail manager works with.
     */
    public void setThumbnailType(StorageType storagetype) {
        Log.d("CLListView", "setLoadThumbnailType " + storagetype);
        adapter.setThumbnailType(storagetype);
    }

    /**
     * Only the adapter's browser changes here; its cached row count stays until
     * notifyDataSetChanged.
     */
    public void setBrowser(StorageBrowser filebrowser) {
        Log.d("CLListView", "setBrowser");
        adapter.setBrowser(filebrowser);
    }

    public ListView getListView() {
        return listView;
    }

    public FileListAdapter getAdapter() {
        return adapter;
    }

}
