/*
 * AbsListView calls onScroll after each layout and when the listener is set, passing the first
 * visible position, the child count and the item count. onScrollStateChanged is called only on a
 * real change of state.
 */
package com.torletro.android.widget;

/**
 * Told of every scroll of an AbsListView and of each change of its scroll state.
 */
public abstract interface OnScrollListener
{
  /**
   * Touch scroll while a finger drags, fling after a fast release, idle otherwise.
   */
  public static final int SCROLL_STATE_IDLE = 0;
  public static final int SCROLL_STATE_TOUCH_SCROLL = 1;
  public static final int SCROLL_STATE_FLING = 2;

  public abstract void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount);

  public abstract void onScrollStateChanged(AbsListView view, int scrollState);
}
