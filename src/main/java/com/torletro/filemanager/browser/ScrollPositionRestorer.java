/*
 * Restores a list view to the position stored as an Integer in its tag, then posts a
 * ScrollOffsetAdjuster to line the layout up with that row. The owner's arrow index is captured as
 * a stamp at construction, and both steps do nothing if it has changed by the time they run.
 */
package com.torletro.filemanager.browser;

import android.util.Log;
import android.widget.ListView;
import android.widget.RelativeLayout;

class ScrollPositionRestorer implements Runnable {
   final BrowserView owner;
   final RelativeLayout layout;
   final ListView listView;
   public final int stamp;


   ScrollPositionRestorer(BrowserView owner, ListView listView, RelativeLayout layout) {
      this.owner = owner;
      this.listView = listView;
      this.layout = layout;
      this.stamp = owner.arrowIndex.intValue();
   }

   public void run() {
      if(this.stamp != this.owner.arrowIndex.intValue()) {
         Log.e(BrowserView.TAG, "TimeStamp out of date");
      } else {
         Object tag = this.listView.getTag();
         if(tag == null) {
            Log.e(BrowserView.TAG, "previousListView.getTag() is null");
         } else {
            int position = ((Integer)tag).intValue();
            Log.d(BrowserView.TAG, "getFirstVisiblePosition " + this.listView.getFirstVisiblePosition() + " " + this.listView.getChildCount());
            if(!this.owner.isInRange(this.listView.getFirstVisiblePosition(), this.listView.getLastVisiblePosition(), position)) {
               // Scrolls only when the row is off screen, so an already visible row keeps its
               // place.
               this.listView.setSelection(position);
            }

            this.listView.post(new ScrollOffsetAdjuster(this, position));
         }
      }
   }
}
