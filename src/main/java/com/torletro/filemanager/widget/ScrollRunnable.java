/*
 * Keeps its list for life. Each run only calls requestLayout, so every post of this runnable
 * schedules one more layout pass.
 */
package com.torletro.filemanager.widget;

/**
 * Requests the next layout pass of a HorizontalListView, which advances its scroller one step.
 */
class ScrollRunnable implements Runnable {
	final HorizontalListView list;

	ScrollRunnable(HorizontalListView list) {
		this.list = list;
	}

	public void run() {
		list.requestLayout();
	}
}
