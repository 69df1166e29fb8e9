/*
 * Adapter observer that keeps an AdapterViewBase's item counts, selection and saved state in step
 * with its adapter, then checks focus and requests a new layout after every change.
 */
package com.torletro.android.widget;

import android.database.DataSetObserver;
import android.os.Parcelable;

class AdapterDataObserver extends DataSetObserver
{
  final AdapterViewBase widget;
  private Parcelable savedState = null;

  AdapterDataObserver(AdapterViewBase widget)
  {
    this.widget = widget;
  }

  @Override
  public void onChanged()
  {
    this.widget.dataChanged = true;
    this.widget.oldItemCount = this.widget.itemCount;
    this.widget.itemCount = this.widget.getAdapter().getCount();
    // Restore the state saved on invalidation once items come back
    if ((this.widget.getAdapter().hasStableIds()) && (this.savedState != null) && (this.widget.oldItemCount == 0) && (this.widget.itemCount > 0))
    {
      // Only reached when ids are stable, onInvalidated saved a state and the count went from zero
      // to positive; the saved state is used once and then dropped.
      this.widget.onRestoreInstanceState(this.savedState);
      this.savedState = null;
    }
    else
    {
      this.widget.rememberSyncState();
    }
    this.widget.checkFocus();
    this.widget.requestLayout();
  }

  @Override
  public void onInvalidated()
  {
    this.widget.dataChanged = true;
    // The state is saved before the selection fields are reset below, so it holds the old
    // selection; onChanged may restore it when items return.
    if (this.widget.getAdapter().hasStableIds())
      this.savedState = this.widget.onSaveInstanceState();
    this.widget.oldItemCount = this.widget.itemCount;
    this.widget.itemCount = 0;
    this.widget.nextSelectedPosition = -1;
    this.widget.nextSelectedRowId = Long.MIN_VALUE;
    this.widget.selectedPosition = -1;
    this.widget.selectedRowId = Long.MIN_VALUE;
    this.widget.needSync = false;
    this.widget.checkFocus();
    this.widget.requestLayout();
  }
}
