/*
 * Keeps the adapter link, the child-to-position mapping and the selection for an adapter-backed
 * ViewGroup. setAdapter and the data observer set dataChanged, and a subclass's layout must then
 * call handleDataChanged to restore the selection and clear the flag. Every selection change goes
 * through setSelectedPositionInt, which compares it with the last reported one. selectionChanged
 * then either reports at once or, while dataChanged is still set, posts AdapterSyncRunnable to
 * report after the data has been laid out.
 */
package com.torletro.android.widget;

import android.content.Context;
import android.os.Parcelable;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.widget.Adapter;

/**
 * Widget whose children are the views of an adapter's items; the child at index i shows position
 * getFirstVisiblePosition() + i. It follows the adapter's data through an AdapterDataObserver,
 * keeps the selection (the last tapped item), and reports taps, long presses and selection
 * changes to their listeners.
 */
public abstract class AdapterViewBase<T extends Adapter> extends ViewGroup
{
  /**
   * Null when no adapter is set; every reader checks for that first.
   */
  T adapter;
  // Set when the adapter's data changed; the next layout binds every child again and clears it.
  boolean dataChanged;
  /**
   * The item count before the last setAdapter.
   */
  int oldItemCount;
  int itemCount;
  /**
   * The adapter position of child 0; the subclass's layout sets it.
   */
  int firstPosition;
  /**
   * setSelectedPositionInt keeps the next and current pairs equal; -1 and Long.MIN_VALUE stand for
   * no selection.
   */
  int nextSelectedPosition = -1;
  long nextSelectedRowId = Long.MIN_VALUE;
  int selectedPosition = -1;
  long selectedRowId = Long.MIN_VALUE;
  // The selection last reported to the listener
  private int oldSelectedPosition = -1;
  private long oldSelectedRowId = Long.MIN_VALUE;
  // Set when the next layout must find the selected row id again among the new data
  boolean needSync;
  /**
   * The focusability read from the attributes at construction, so checkFocus can give it back once
   * the widget has items.
   */
  private final boolean focusableWanted;
  private AdapterDataObserver dataObserver;
  private final AdapterSyncRunnable syncRunnable;
  private OnItemClickListener onItemClickListener;
  private OnItemLongClickListener onItemLongClickListener;
  private OnSelectionListener onSelectionListener;

  public AdapterViewBase(Context context, AttributeSet attrs)
  {
    super(context, attrs);
    this.focusableWanted = isFocusable();
    this.syncRunnable = new AdapterSyncRunnable(this);
    ViewCompat.setAccessibilityDelegate(this, new WidgetAccessibilityDelegate(this));
  }

  public T getAdapter()
  {
    return this.adapter;
  }

  /**
   * Moves the data observer to the new adapter and clears the selection; the next layout binds
   * every child from the new adapter.
   */
  public void setAdapter(T adapter)
  {
    // Unregistering the old observer stops the old adapter's changes from reaching this widget.
    if (this.adapter != null)
      this.adapter.unregisterDataSetObserver(this.dataObserver);
    this.adapter = adapter;
    this.oldItemCount = this.itemCount;
    this.itemCount = adapter != null ? adapter.getCount() : 0;
    if (adapter != null)
    {
      // Each adapter gets its own new observer, which is the one unregistered on the next change.
      this.dataObserver = new AdapterDataObserver(this);
      adapter.registerDataSetObserver(this.dataObserver);
    }
    // Set before the selection is cleared, so the change is posted rather than reported against
    // children of the old adapter. needSync is off because old row ids mean nothing in the new
    // data.
    this.dataChanged = true;
    this.needSync = false;
    setSelectedPositionInt(-1);
    checkFocus();
    requestLayout();
  }

  public int getCount()
  {
    return this.itemCount;
  }

  public Object getItemAtPosition(int position)
  {
    // Negative positions give null; other positions go straight to the adapter.
    return ((this.adapter == null) || (position < 0)) ? null : this.adapter.getItem(position);
  }

  long getItemIdAtPosition(int position)
  {
    // Long.MIN_VALUE is also the row id used for no selection.
    return ((this.adapter == null) || (position < 0)) ? Long.MIN_VALUE : this.adapter.getItemId(position);
  }

  public int getFirstVisiblePosition()
  {
    return this.firstPosition;
  }

  public int getLastVisiblePosition()
  {
    // Example: firstPosition 4 with 6 children gives 9; with no children the result is
    // firstPosition - 1.
    return this.firstPosition + getChildCount() - 1;
  }

  public int getSelectedItemPosition()
  {
    // This is the next position, which setSelectedPositionInt always makes equal to the current
    // one.
    return this.nextSelectedPosition;
  }

  /**
   * The selected item's view, or null when nothing is selected or the item is off screen.
   */
  public View getSelectedView()
  {
    // getChildAt gives null for an index outside the children, which covers an item scrolled off
    // screen.
    return this.selectedPosition >= 0 ? getChildAt(this.selectedPosition - this.firstPosition) : null;
  }

  public void setOnItemClickListener(OnItemClickListener listener)
  {
    this.onItemClickListener = listener;
  }

  public void setOnItemLongClickListener(OnItemLongClickListener listener)
  {
    this.onItemLongClickListener = listener;
  }

  public void setOnSelectionListener(OnSelectionListener listener)
  {
    this.onSelectionListener = listener;
  }

  /**
   * The tapped item becomes the selected one, then the click listener gets it. Returns false when
   * no listener is set.
   */
  public boolean performItemClick(View view, int position, long id)
  {
    // The selection moves before the listener runs, so the listener already sees the new
    // selection.
    setSelectedPositionInt(position);
    if (this.onItemClickListener == null)
      return false;
    this.onItemClickListener.onItemClick(this, view, position, id);
    return true;
  }

  /**
   * Returns the long-click listener's answer, false when none is set.
   */
  boolean performItemLongClick(View view, int position, long id)
  {
    return (this.onItemLongClickListener != null) && (this.onItemLongClickListener.onItemLongClick(this, view, position, id));
  }

  void setSelectedPositionInt(int position)
  {
    this.nextSelectedPosition = position;
    this.nextSelectedRowId = getItemIdAtPosition(position);
    this.selectedPosition = position;
    this.selectedRowId = this.nextSelectedRowId;
    // Both parts are compared, so the same position holding a new row after a data change is still
    // reported.
    if ((this.selectedPosition != this.oldSelectedPosition) || (this.selectedRowId != this.oldSelectedRowId))
    {
      this.oldSelectedPosition = this.selectedPosition;
      this.oldSelectedRowId = this.selectedRowId;
      selectionChanged();
    }
  }

  /**
   * Reports a new selection at once, or once the changing data has been laid out.
   */
  void selectionChanged()
  {
    if (this.dataChanged)
    {
      post(this.syncRunnable);
    }
    else
    {
      fireOnSelected();
      performAccessibilityActionsOnSelected();
    }
  }

  void fireOnSelected()
  {
    if (this.onSelectionListener == null)
      return;
    // Position -1 is reported through onSelectionChanged, with no item.
    int position = getSelectedItemPosition();
    if (position >= 0)
      this.onSelectionListener.onItemSelected(this, getSelectedView(), position, getItemIdAtPosition(position));
    else
      this.onSelectionListener.onSelectionChanged(this);
  }

  void performAccessibilityActionsOnSelected()
  {
    if (getSelectedItemPosition() >= 0)
      sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_SELECTED);
  }

  /**
   * Called when the data changed: a selection is looked for again by its row id on the next
   * layout.
   */
  void rememberSyncState()
  {
    // Only an existing selection needs to be found again.
    this.needSync = this.selectedPosition >= 0;
  }

  /**
   * Called by the layout that binds the changed data. The selection keeps its position while it is
   * in range; with stable ids it follows its row id, and is cleared when the row is gone.
   */
  void handleDataChanged()
  {
    // A selection past the new end is dropped. Example: selected 7 with 5 items gives -1.
    int position = this.selectedPosition < this.itemCount ? this.selectedPosition : -1;
    // The search stops at the first row with the old id; if none has it, the selection is cleared.
    if ((this.needSync) && (this.adapter.hasStableIds()))
    {
      position = -1;
      for (int i = 0; (i < this.itemCount) && (position < 0); i++)
      {
        if (this.adapter.getItemId(i) == this.selectedRowId)
          position = i;
      }
    }
    // Both flags are cleared before the selection is set, so selectionChanged reports at once
    // instead of posting again.
    this.needSync = false;
    this.dataChanged = false;
    setSelectedPositionInt(position);
  }

  /**
   * An empty widget takes no focus; with items it is focusable as its attributes asked.
   */
  void checkFocus()
  {
    setFocusable((this.focusableWanted) && (getCount() > 0));
  }

  boolean isScrollableForAccessibility()
  {
    int count = getCount();
    // Example: 10 items, first position 0 and 4 children give a last position of 3, which is below
    // 9, so the widget can scroll.
    return (count > 0) && ((getFirstVisiblePosition() > 0) || (getLastVisiblePosition() < count - 1));
  }

  // Re-declared here so that the package's AdapterDataObserver can call them.
  @Override
  protected Parcelable onSaveInstanceState()
  {
    return super.onSaveInstanceState();
  }

  @Override
  protected void onRestoreInstanceState(Parcelable state)
  {
    super.onRestoreInstanceState(state);
  }
}
