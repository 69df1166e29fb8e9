/*
 * Runs on the widget's thread through postDelayed from AbsListView.onTouchEvent, and shares
 * motionPosition and longPressed with that touch handling.
 */
package com.torletro.android.widget;

import android.view.View;

/**
 * Posted when a touch goes down on an item; if the finger is still held there when it runs, the
 * item gets a long click, and a handled one keeps the coming touch up from being a tap.
 */
class LongPressRunnable
  implements Runnable
{
  final AbsListView widget;

  LongPressRunnable(AbsListView widget)
  {
    this.widget = widget;
  }

  @Override
  public void run()
  {
    int position = this.widget.motionPosition;
    // When the touch has ended, motionPosition is -1, the index is negative and the child is null,
    // so nothing happens.
    View child = this.widget.getChildAt(position - this.widget.getFirstVisiblePosition());
    if ((child != null) && (!this.widget.dataChanged))
      this.widget.longPressed = this.widget.performItemLongClick(child, position, this.widget.getItemIdAtPosition(position));
  }
}
