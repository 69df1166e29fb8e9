/*
 * Passes GestureDetector callbacks to the HorizontalListView it was built with, reading and
 * writing the list's fields directly. A scroll adds its distance to currentX under the list's
 * monitor and asks for a relayout. Taps and long presses find the touched child by its hit
 * rectangle and turn its child index into an adapter position.
 */
package com.torletro.filemanager.widget;

import android.graphics.Rect;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Gestures of a HorizontalListView: a scroll moves the list, a fling and a touch go to the list,
 * and a tap or a long press on a child goes to the item listeners with the child's adapter
 * position.
 */
class GestureHandler extends GestureDetector.SimpleOnGestureListener {
	final HorizontalListView list;

	GestureHandler(HorizontalListView list) {
		this.list = list;
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return list.onDown(e);
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		return list.onFling(e1, e2, velocityX, velocityY);
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		synchronized (list) {
			// distanceX is the previous x minus the current x, so dragging left by 20 px adds 20
			// and scrolls the content forward.
			list.currentX += (int) distanceX;
		}
		list.requestLayout();
		return true;
	}

	@Override
	public boolean onSingleTapConfirmed(MotionEvent e) {
		int index = childIndexAt(e);
		if (index >= 0 && list.onItemClickListener != null) {
			// Child 0 sits at the adapter position after leftViewIndex; with leftViewIndex 4,
			// child 0 is position 5.
			int position = list.leftViewIndex + 1 + index;
			list.onItemClickListener.onItemClick(list, list.getChildAt(index),
					position, list.adapter.getItemId(position));
			// The next layout selects the current position again.
			list.requestLayout();
		}
		return true;
	}

	@Override
	public void onLongPress(MotionEvent e) {
		int index = childIndexAt(e);
		if (index >= 0 && list.onItemLongClickListener != null) {
			int position = list.leftViewIndex + 1 + index;
			list.onItemLongClickListener.onItemLongClick(list,
					list.getChildAt(index), position,
					list.adapter.getItemId(position));
		}
	}

	/**
	 * Index of the child under the event, or -1.
	 */
	private int childIndexAt(MotionEvent e) {
		Rect rect = new Rect();
		for (int i = 0; i < list.getChildCount(); i++) {
			list.getChildAt(i).getHitRect(rect);
			// Event coordinates are relative to the list, as the hit rects are. The first child
			// that contains the point wins.
			if (rect.contains((int) e.getX(), (int) e.getY())) {
				return i;
			}
		}
		return -1;
	}
}
