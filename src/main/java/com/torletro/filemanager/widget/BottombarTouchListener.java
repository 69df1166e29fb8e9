/*
 * Records which bottom-bar child is being pressed in the bar's touchedViewId, so the bar can draw
 * that child above its siblings, and asks for a relayout only when the id changes.
 */
package com.torletro.filemanager.widget;

import android.view.MotionEvent;
import android.view.View;

class BottombarTouchListener implements View.OnTouchListener {
    final BrowserBottombar bottombar;

    BottombarTouchListener(BrowserBottombar b) {
        bottombar = b;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int touchedId = bottombar.touchedViewId;
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            touchedId = v.getId();
        } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            touchedId = View.NO_ID;
        }
        if (touchedId != bottombar.touchedViewId) {
            bottombar.touchedViewId = touchedId;
            bottombar.requestLayout();
        }
        // Returning false leaves the event unconsumed, so the child still gets its normal press
        // and click handling.
        return false;
    }
}
