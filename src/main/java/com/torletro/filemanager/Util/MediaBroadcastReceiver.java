/*
 * Handles media mount broadcasts: unmount or eject adds the intent's data string to the FileUtils
 * excluded paths, and mount removes it. After either branch, and for any other action, the
 * monitor's listener is notified if one is set.
 */
package com.torletro.filemanager.Util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

class MediaBroadcastReceiver extends BroadcastReceiver
{
  final MediaMountMonitor monitor;

  MediaBroadcastReceiver(MediaMountMonitor monitor)
  {
    this.monitor = monitor;
  }

  @Override
  public void onReceive(Context context, Intent intent)
  {
    String action = intent.getAction();
    // The file URI as a string, used as the excluded path key.
    String dataString = intent.getDataString();
    if ((action == "android.intent.action.MEDIA_UNMOUNTED") || (action == "android.intent.action.MEDIA_EJECT"))
    {
      Log.w("BroadcastMonitor", "BroadcastReceiver::ACTION_MEDIA_UNMOUNTED or ACTION_MEDIA_EJECT");
      FileUtils.addExcludedPath(dataString);
    }
    else if (action == "android.intent.action.MEDIA_MOUNTED")
    {
      Log.w("BroadcastMonitor", "BroadcastReceiver::ACTION_MEDIA_MOUNTED");
      FileUtils.removeExcludedPath(dataString);
    }
    if (this.monitor.listener != null)
      this.monitor.listener.onMediaChanged();
  }
}
