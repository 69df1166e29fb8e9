/*
 * Sets a finished thumbnail as the top compound drawable of the given row's TextView, replacing
 * any icon that was there. A null drawable only logs a warning and leaves the view unchanged.
 */
package com.torletro.filemanager.browser;

import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.torletro.filemanager.thumbnail.OnThumbnailUpdateListener;

class ThumbnailUpdater implements OnThumbnailUpdateListener {
    final FileGridAdapter adapter;

    ThumbnailUpdater(FileGridAdapter aAdapter) {
        adapter = aAdapter;
    }

    @Override
    public void onThumbnailUpdated(View View, Drawable thumbnail) {
        if (thumbnail == null) {
            Log.w(FileGridAdapter.TAG, "Update thumbnail error: drawable is null");
            return;
        }

        ((TextView) View).setCompoundDrawablesWithIntrinsicBounds(null, thumbnail, null, null);
    }
}
