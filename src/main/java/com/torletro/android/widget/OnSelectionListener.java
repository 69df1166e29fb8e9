/*
 * Selection callbacks: one for an item becoming selected with its view, position and id, one for
 * any selection change.
 */
package com.torletro.android.widget;

import android.view.View;

public abstract interface OnSelectionListener
{
  public abstract void onItemSelected(AdapterViewBase<?> parent, View view, int position, long id);

  public abstract void onSelectionChanged(AdapterViewBase<?> parent);
}
