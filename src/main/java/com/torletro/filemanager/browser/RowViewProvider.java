/*
 * Builds one list row, where obj is the FileListView item for the position: a FileItem or its
 * placeholder.
 */
package com.torletro.filemanager.browser;

import android.view.View;
import android.view.ViewGroup;

public interface RowViewProvider {

    public View createRowView(int position, View view, ViewGroup viewgroup,
            Object obj, FileListView fileListView);
}
