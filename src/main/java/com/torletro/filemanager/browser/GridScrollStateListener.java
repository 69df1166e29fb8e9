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
    * State 0 resumes thumbnail loading and rebinds the grid. States 1 and 2 pause loading, so
    * thumbnails only load in state 0.
    */
   public void onScrollStateChanged(AbsListView view, int scrollState) {
      switch(scrollState) {
      case 0:
         this.owner.gridAdapter.resumeThumbnails();
         this.owner.gridAdapter.notifyDataSetChanged();
         break;
      case 1:
         this.owner.gridAdapter.pauseThumbnails();
         break;
      case 2:
         this.owner.gridAdapter.pauseThumbnails();
         break;
      }

   }
}
