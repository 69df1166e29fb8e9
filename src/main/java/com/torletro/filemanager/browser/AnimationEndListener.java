/*
 * Runs when a pager page animation finishes. If the animated child is still in the pager, it
 * clears the animation, moves the pager to the target page, tells the pager adapter, moves the
 * arrow and clears the busy flag.
 */
package com.torletro.filemanager.browser;

import android.view.animation.Animation;

class AnimationEndListener implements Animation.AnimationListener {
   final BrowserView owner;
   final int targetIndex;
   final int position;


   AnimationEndListener(BrowserView owner, int position, int targetIndex) {
      this.owner = owner;
      this.position = position;
      this.targetIndex = targetIndex;
   }

   public void onAnimationEnd(Animation animation) {
      // With no child at this position nothing below runs, so setBusy(false) is not called from
      // here.
      if(this.owner.viewPager.getChildAt(this.position) != null) {
         this.owner.viewPager.getChildAt(this.position).clearAnimation();
         // List mode passes true to setCurrentPage, and Grid passes false.
         if(this.owner.viewType == ViewMode.List) {
            this.owner.viewPager.setCurrentPage(this.targetIndex, true);
         } else {
            this.owner.viewPager.setCurrentPage(this.targetIndex, false);
         }

         this.owner.pagerAdapter.onPageAnimationEnd(this.owner.viewPager, this.position);
         // The arrow index is two less than the child position; for example, position 5 puts the
         // arrow at 3.
         int arrowPosition = this.position - 2;
         this.owner.updateArrowPosition(arrowPosition);
         this.owner.setBusy(false);
      }
   }

   public void onAnimationRepeat(Animation animation) {
   }

   public void onAnimationStart(Animation animation) {
   }
}
