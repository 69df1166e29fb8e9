package com.torletro.filemanager.browser;

import com.torletro.android.widget.AbsListView;
import com.torletro.android.widget.OnScrollListener;

class GridScrollStateListener implements OnScrollListener {
   final BrowserView owner;

   GridScrollStateListener(BrowserView owner) {
      this.owner = owner;
   }

   public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
   }

   /**
    * Idle resumes thumbnail loading and rebinds the grid. Touch scroll and fling pause loading, so
    * thumbnails only load while the grid is idle.
    */
   public void onScrollStateChanged(AbsListView view, int scrollState) {
      switch(scrollState) {
      case SCROLL_STATE_IDLE:
         this.owner.gridAdapter.resumeThumbnails();
         this.owner.gridAdapter.notifyDataSetChanged();
         break;
      case SCROLL_STATE_TOUCH_SCROLL:
         this.owner.gridAdapter.pauseThumbnails();
         break;
      case SCROLL_STATE_FLING:
         this.owner.gridAdapter.pauseThumbnails();
         break;
      }

   }
}
