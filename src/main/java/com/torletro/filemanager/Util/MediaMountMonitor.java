/*
 * Registers a receiver for file-scheme media broadcasts as soon as it is built and forwards each
 * one to an optional listener.
 */
package com.torletro.filemanager.Util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;

public class MediaMountMonitor
{
  /**
   * Package-private so the receiver can read it on each broadcast; may be null.
   */
  MediaEventListener listener;
  private BroadcastReceiver receiver;
  private Context context;

  public MediaMountMonitor(Context context)
  {
    this.context = context;
    this.receiver = new MediaBroadcastReceiver(this);
    IntentFilter filter = new IntentFilter();
    filter.addAction("android.intent.action.MEDIA_MOUNTED");
    filter.addAction("android.intent.action.MEDIA_UNMOUNTED");
    filter.addAction("android.intent.action.MEDIA_SCANNER_STARTED");
    filter.addAction("android.intent.action.MEDIA_EJECT");
    filter.addAction("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
    filter.addAction("android.intent.action.MEDIA_SHARED");
    filter.addDataScheme("file");
    this.context.registerReceiver(this.receiver, filter);
  }

  /**
   * Call once only: the context is cleared here, so a second call throws NullPointerException.
   */
  public void unregister()
  {
    this.context.unregisterReceiver(this.receiver);
    this.context = null;
  }

  public void setListener(MediaEventListener listener)
  {
    this.listener = listener;
  }
}
