/*
 * Deferred selection notifier: it reposts itself on the widget while data is still changing,
 * stopping if the adapter is gone, then fires selection callbacks and accessibility actions once
 * data settles.
 */
package com.torletro.android.widget;

class AdapterSyncRunnable
  implements Runnable
{
  final AdapterViewBase widget;

  AdapterSyncRunnable(AdapterViewBase widget)
  {
    this.widget = widget;
  }

  @Override
  public void run()
  {
    // Retry later while the adapter data is still changing
    if (this.widget.dataChanged)
    {
      if (this.widget.getAdapter() != null)
        this.widget.post(this);
    }
    else
    {
      this.widget.fireOnSelected();
      this.widget.performAccessibilityActionsOnSelected();
    }
  }
}
