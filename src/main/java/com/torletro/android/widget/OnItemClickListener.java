/*
 * Callback for a click on an item, given its view, adapter position and row id.
 */
package com.torletro.android.widget;

import android.view.View;

public abstract interface OnItemClickListener
{
  public abstract void onItemClick(AdapterViewBase<?> parent, View view, int position, long id);
}
