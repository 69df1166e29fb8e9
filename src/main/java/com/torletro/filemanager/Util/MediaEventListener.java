/*
 * Callback invoked each time the media receiver gets a broadcast.
 */
package com.torletro.filemanager.Util;

public abstract interface MediaEventListener
{
  public abstract void onMediaChanged();
}
