/*
 * Accessibility delegate that reports the widget as AdapterViewBase and fills nodes and events
 * from its scroll state, selected view, visible range and item count. Calls added in API 14 are
 * guarded by SDK checks.
 */
package com.torletro.android.widget;

import android.os.Build;
import android.support.v4.view.AccessibilityDelegateCompat;
import android.support.v4.view.accessibility.AccessibilityNodeInfoCompat;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;

class WidgetAccessibilityDelegate extends AccessibilityDelegateCompat
{
  final AdapterViewBase widget;

  WidgetAccessibilityDelegate(AdapterViewBase widget)
  {
    this.widget = widget;
  }

  @Override
  public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info)
  {
    super.onInitializeAccessibilityNodeInfo(host, info);
    info.setClassName(AdapterViewBase.class.getName());
    info.setScrollable(this.widget.isScrollableForAccessibility());
    View selectedView = this.widget.getSelectedView();
    // Enabled follows the selected item; with nothing selected, the value set by super is kept.
    if (selectedView != null)
      info.setEnabled(selectedView.isEnabled());
  }

  @Override
  public boolean onRequestSendAccessibilityEvent(ViewGroup group, View child, AccessibilityEvent event)
  {
    boolean result;
    // When super allows the event, a record describing this group and filled by the child is
    // built; otherwise nothing is added and false is returned.
    if (super.onRequestSendAccessibilityEvent(group, child, event))
    {
      AccessibilityEvent record = AccessibilityEvent.obtain();
      onInitializeAccessibilityEvent(group, record);
      child.dispatchPopulateAccessibilityEvent(record);
      // The record is appended only on API 14 and later; before that the event goes out without
      // it.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
        event.appendRecord(record);
      result = true;
    }
    else
    {
      result = false;
    }
    return result;
  }

  @Override
  public void onInitializeAccessibilityEvent(View host, AccessibilityEvent event)
  {
    super.onInitializeAccessibilityEvent(host, event);
    event.setClassName(AdapterViewBase.class.getName());
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
      event.setScrollable(this.widget.isScrollableForAccessibility());
    View selectedView = this.widget.getSelectedView();
    if (selectedView != null)
      event.setEnabled(selectedView.isEnabled());
    event.setCurrentItemIndex(this.widget.getSelectedItemPosition());
    // From and to indexes give the first and last visible positions; the to index is set only on
    // API 14 and later.
    event.setFromIndex(this.widget.getFirstVisiblePosition());
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
      event.setToIndex(this.widget.getLastVisiblePosition());
    event.setItemCount(this.widget.getCount());
  }
}
