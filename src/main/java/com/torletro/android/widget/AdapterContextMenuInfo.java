/*
 * Context menu info that carries the chosen item's view, its adapter position and its row id, all
 * set once by the constructor.
 */
package com.torletro.android.widget;

import android.view.ContextMenu;
import android.view.View;

public class AdapterContextMenuInfo
  implements ContextMenu.ContextMenuInfo
{
  public long id;
  public int position;
  public View targetView;

  public AdapterContextMenuInfo(View targetView, int position, long id)
  {
    this.targetView = targetView;
    this.position = position;
    this.id = id;
  }
}
