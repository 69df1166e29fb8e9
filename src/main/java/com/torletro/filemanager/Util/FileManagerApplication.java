/*
 * Application object that owns one MimeTypeManager and one ThumbnailCache for the process. Both
 * are built in onCreate, used through getters and delegating methods, and emptied on low memory or
 * termination.
 */
package com.torletro.filemanager.Util;

import android.app.Activity;
import android.app.Application;

import com.torletro.filemanager.browse.FileCategory;
import com.torletro.filemanager.widget.ThumbnailCache;

public class FileManagerApplication extends Application
{
  private static String TAG = FileManagerApplication.class.getSimpleName();
  private MimeTypeManager mimeTypeManager = null;
  private ThumbnailCache cache = null;

  /**
   * Usable only after onCreate; before it the manager is null.
   */
  public FileCategory getFileType(Activity activity, String path)
  {
    return this.mimeTypeManager.getFileType(activity, path);
  }

  public ThumbnailCache getCache()
  {
    return this.cache;
  }

  public String getMimeType(Activity activity, String path)
  {
    return this.mimeTypeManager.getMimeType(activity, path);
  }

  @Override
  public void onCreate()
  {
    this.mimeTypeManager = new MimeTypeManager(this);
    this.cache = new ThumbnailCache();
  }

  @Override
  public void onLowMemory()
  {
    // The cleared MIME map is reloaded by the next getMimeType lookup that needs it.
    this.mimeTypeManager.clearMimeTypes();
    this.cache.clear();
    super.onLowMemory();
  }

  @Override
  public void onTerminate()
  {
    this.mimeTypeManager.clearMimeTypes();
    this.cache.clear();
    super.onTerminate();
  }
}
