/*
 * Passes adapter notifications on to HorizontalListView. A change marks the list dirty under its
 * monitor and asks for a redraw and relayout; invalidation resets the list.
 */
package com.torletro.filemanager.widget;

import android.database.DataSetObserver;

/**
 * Rebuilds a HorizontalListView when its adapter's data changes, and starts it over when the data
 * becomes invalid.
 */
class AdapterDataObserver extends DataSetObserver {
	final HorizontalListView list;

	AdapterDataObserver(HorizontalListView list) {
		this.list = list;
	}

	@Override
	public void onChanged() {
		synchronized (list) {
			list.dataChanged = true;
		}
		list.invalidate();
		list.requestLayout();
	}

	@Override
	public void onInvalidated() {
		list.reset();
	}
}
