/*
 * Receives finished thumbnails for the adapter and sets each one on the view it was requested for,
 * which must be an ImageView. A null drawable is only logged and the old image stays.
 */
package com.torletro.filemanager.browser;

import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.torletro.filemanager.thumbnail.OnThumbnailUpdateListener;

class ThumbnailUpdateListener implements OnThumbnailUpdateListener {
   final FileListAdapter adapter;


   ThumbnailUpdateListener(FileListAdapter adapter) {
      this.adapter = adapter;
   }

   public void onThumbnailUpdated(View view, Drawable drawable) {
      Log.v("CLListViewAdapter", "onUpdateThumbnail");
      if(drawable == null) {
         Log.w("CLListViewAdapter", "onUpdateThumbnail Update thumbnail error: drawable is null");
      } else {
         ((ImageView)view).setImageDrawable(drawable);
      }
   }
}
