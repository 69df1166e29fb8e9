/*
 * Posted work that widens the attached page's list view through the owner, then moves the arrow to
 * the PageAttachListener's initial index.
 */
package com.torletro.filemanager.browser;

import android.view.View;

class AttachPostTask implements Runnable {
   final PageAttachListener parent;
   final View view;


   AttachPostTask(PageAttachListener parent, View view) {
      this.parent = parent;
      this.view = view;
   }

   public void run() {
      this.parent.owner.resizeListViewWidth(this.view, true);
      this.parent.owner.updateArrowPosition(this.parent.initialIndex);
   }
}
