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
        // Records which child is pressed so the bar draws it on top. A relayout happens only when
        // that child changes.
        int toid = bottombar.touchedViewId;
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            toid = v.getId();
        } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            toid = -1;
        }
        if (toid != bottombar.touchedViewId) {
            bottombar.touchedViewId = toid;
            bottombar.requestLayout();
        }
        // Returning false lets the child handle the touch as usual.
        return false;
    }
}
