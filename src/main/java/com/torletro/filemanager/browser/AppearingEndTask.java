/*
 * When run, makes the list mask of the pager's second-to-last page visible, clears BrowserView's
 * busy flag and moves the pager to that page.
 */
package com.torletro.filemanager.browser;

import android.view.View;
import android.view.ViewGroup;

import com.torletro.filemanager.HPF130219_01.R;

class AppearingEndTask implements Runnable {
   final BrowserView owner;

   AppearingEndTask(BrowserView owner) {
      this.owner = owner;
   }

   /**
    * This targets the second-to-last pager child. Busy is cleared whether or not that child
    * exists.
    */
   public void run() {
      // Example: with 3 pager children, index 1 is used. With fewer than 2 the index is negative,
      // getChildAt gives null and only the busy flag is cleared.
      ViewGroup page = (ViewGroup)this.owner.viewPager.getChildAt(this.owner.viewPager.getChildCount() - 2);
      if(page == null) {
         this.owner.setBusy(false);
      } else {
         page.findViewById(R.id.list_view_mask).setVisibility(View.VISIBLE);
         this.owner.setBusy(false);
         // setCurrentPage is called under the listAnimating lock, as in ScrollToPreviousTask.
         synchronized(this.owner.listAnimating) {
            // The same index as the page lookup; the lock's current boolean value is passed as the
            // second argument.
            this.owner.viewPager.setCurrentPage(this.owner.viewPager.getChildCount() - 2, this.owner.listAnimating.booleanValue());
         }
      }
   }
}
