/*
 * Links thumbnail loading in the file list to scroll state: loading pauses during touch scrolling
 * and flinging, and resumes once the list is idle.
 */
package com.torletro.filemanager.browser;

import android.widget.AbsListView;

class BrowserScrollListener implements AbsListView.OnScrollListener {
   final FileListView owner;


   BrowserScrollListener(FileListView owner) {
      this.owner = owner;
   }

   public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
   }

   public void onScrollStateChanged(AbsListView view, int scrollState) {
      switch(scrollState) {
      case SCROLL_STATE_IDLE:
         this.owner.adapter.resumeThumbnails();
         // Rebinds the visible rows so they request thumbnails again, and refreshes the adapter's
         // cached count from the browser.
         this.owner.adapter.notifyDataSetChanged();
         break;
      case SCROLL_STATE_TOUCH_SCROLL:
         this.owner.adapter.pauseThumbnails();
         break;
      case SCROLL_STATE_FLING:
         this.owner.adapter.pauseThumbnails();
         break;
      }

   }
}
