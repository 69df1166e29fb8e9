/*
 * Posted task that moves the pager to the page before index (index 4 goes to page 3) while holding
 * the owner's listAnimating lock.
 */
package com.torletro.filemanager.browser;

class ScrollToPreviousTask implements Runnable {
   final BrowserView owner;
   final int index;


   ScrollToPreviousTask(BrowserView owner, int index) {
      this.owner = owner;
      this.index = index;
   }

   public void run() {
      synchronized(this.owner.listAnimating) {
         this.owner.viewPager.setCurrentPage(this.index - 1, false);
      }
   }
}
