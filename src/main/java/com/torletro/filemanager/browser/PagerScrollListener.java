/*
 * Pauses thumbnail loading while the pager is dragged or settling. Once idle, it resumes loading,
 * refreshes the pages and calls setPageMask with false.
 */
package com.torletro.filemanager.browser;

import android.support.v4.view.ViewPager;

class PagerScrollListener implements ViewPager.OnPageChangeListener {
   final BrowserView owner;

   PagerScrollListener(BrowserView owner) {
      this.owner = owner;
   }

   public void onPageScrollStateChanged(int state) {
      if(state == ViewPager.SCROLL_STATE_IDLE) {
         this.owner.pagerAdapter.resumeThumbnails();
         this.owner.pagerAdapter.refresh();
         // The mask index is three below the child count; for example, 5 children gives index 2.
         this.owner.setPageMask(this.owner.viewPager.getChildCount() - 3, false);
      } else {
         this.owner.pagerAdapter.pauseThumbnails();
      }
   }

   public void onPageScrolled(int position, float offset, int offsetPixels) {
   }

   public void onPageSelected(int position) {
   }
}
