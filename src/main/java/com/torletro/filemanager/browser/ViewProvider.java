/*
 * Supplies row views; FileListAdapter's getView delegates each position to it.
 */
package com.torletro.filemanager.browser;

import android.view.View;
import android.view.ViewGroup;

public interface ViewProvider {

    View createView(int position, View view, ViewGroup viewgroup);
}
