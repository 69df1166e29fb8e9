/*
 * Waits for a BrowserView page to attach, then posts an AttachPostTask holding this listener and
 * the view. That task can read the pager index captured when the listener was built.
 */
package com.torletro.filemanager.browser;

import android.view.View;

class PageAttachListener implements View.OnAttachStateChangeListener {
   final BrowserView owner;
   final int initialIndex;


   PageAttachListener(BrowserView owner) {
      this.owner = owner;
      // Captured when the listener is created, not when the view attaches.
      this.initialIndex = owner.pagerAdapter.getCurrentIndex();
   }

   public void onViewAttachedToWindow(View view) {
      // The work is posted so it runs on a later pass, after attachment.
      view.post(new AttachPostTask(this, view));
   }

   public void onViewDetachedFromWindow(View view) {
   }
}
