/*
 * Waits for the bottom bar's first global layout, when its children exist, then unregisters itself
 * so the touch listeners get attached only once.
 */
package com.torletro.filemanager.widget;

import android.view.ViewTreeObserver;

class BottombarLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final BrowserBottombar bottombar;

    BottombarLayoutListener(BrowserBottombar b) {
        bottombar = b;
    }

    @Override
    public void onGlobalLayout() {
        bottombar.getViewTreeObserver().removeGlobalOnLayoutListener(this);
        bottombar.attachTouchListeners();
    }
}
