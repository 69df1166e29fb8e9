/*
 * Callback for a long click on an item, given its view, position and row id, returning a boolean.
 */
package com.torletro.android.widget;

import android.view.View;

public abstract interface OnItemLongClickListener
{
  public abstract boolean onItemLongClick(AdapterViewBase<?> parent, View view, int position, long id);
}
