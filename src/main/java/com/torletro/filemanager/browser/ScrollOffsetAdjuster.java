/*
 * Second posted step after ScrollPositionRestorer. If the owner's arrow index still matches the
 * stamp, it lines the layout up with the remembered row, or posts the owner's arrow task when that
 * row is off screen.
 */
package com.torletro.filemanager.browser;

import android.util.Log;
import android.view.View;

class ScrollOffsetAdjuster implements Runnable {
   final ScrollPositionRestorer parent;
   final int position;


   ScrollOffsetAdjuster(ScrollPositionRestorer parent, int position) {
      this.parent = parent;
      this.position = position;
   }

   public void run() {
      // A changed arrow index means the stamp is stale, so nothing is moved.
      if(this.parent.stamp != this.parent.owner.arrowIndex.intValue()) {
         Log.e(BrowserView.TAG, "TimeStamp out of date");
      } else {
         int firstVisible = this.parent.listView.getFirstVisiblePosition();
         int lastVisible = this.parent.listView.getLastVisiblePosition();
         if(!this.parent.owner.isInRange(firstVisible, lastVisible, this.position)) {
            this.parent.listView.post(this.parent.owner.arrowRunnable);
         } else {
            // Align the layout with the row of the remembered position
            View child = this.parent.listView.getChildAt(this.position - firstVisible);
            // If the row has no child view, the layout goes to y 0.
            float y = 0.0F;
            if(child != null) {
               y = child.getY();
            }

            this.parent.layout.setY(y);
         }
      }
   }
}
