/*
 * Resolves a path's MIME type, first from FileUtils.getMimeType and otherwise from an extension
 * map loaded from the mime_type_list.txt asset, and sorts the type into a FileCategory. The map is
 * filled in the constructor, dropped by clearMimeTypes and reloaded by the next lookup that finds
 * it missing or empty.
 */
package com.torletro.filemanager.Util;

import android.app.Activity;
import android.app.Application;
import android.util.Log;

import com.torletro.filemanager.browse.FileCategory;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class MimeTypeManager
{
  private static String TAG = MimeTypeManager.class.getSimpleName();
  private static String MIME_TYPE_LIST_FILE = "mime_type_list.txt";
  private static String AUDIO = "audio";
  private static String VIDEO = "video";
  private static String IMAGE = "image";
  private static String PDF = "pdf";
  private static String APK = "vnd.android.package-archive";
  private Map<String, String> mimeTypeMap = null;
  private Application application = null;

  public MimeTypeManager(Application application)
  {
    this.application = application;
    loadMimeTypes();
  }

  /**
   * Matches substrings in the order image, video, audio, pdf, package archive, and the first hit
   * wins; "application/pdf" gives Pdf, while null or no match gives Unknown.
   */
  public FileCategory getFileType(Activity activity, String path)
  {
    FileCategory fileCategory;
    String mimeType = getMimeType(activity, path);
    if (mimeType == null)
      fileCategory = FileCategory.Unknown;
    else if (mimeType.indexOf(IMAGE) != -1)
      fileCategory = FileCategory.Image;
    else if (mimeType.indexOf(VIDEO) != -1)
      fileCategory = FileCategory.Video;
    else if (mimeType.indexOf(AUDIO) != -1)
      fileCategory = FileCategory.Music;
    else if (mimeType.indexOf(PDF) != -1)
      fileCategory = FileCategory.Pdf;
    else if (mimeType.indexOf(APK) != -1)
      fileCategory = FileCategory.Apk;
    else
      fileCategory = FileCategory.Unknown;
    return fileCategory;
  }

  /**
   * Replaces the map; a later line for the same extension overwrites an earlier one, and lines
   * that split into fewer than two fields are skipped.
   */
  public void loadMimeTypes()
  {
    Log.d(TAG, "Initialize mimetype map");
    this.mimeTypeMap = new HashMap<String, String>();
    try
    {
      // Each line of the asset is "extension;mimetype"
      BufferedReader reader = new BufferedReader(new InputStreamReader(this.application.getAssets().open(MIME_TYPE_LIST_FILE)));
      for (String line = reader.readLine(); line != null; line = reader.readLine())
      {
        String[] parts = line.split(";");
        if (parts.length > 1)
          this.mimeTypeMap.put(parts[0], parts[1]);
      }
      reader.close();
    }
    catch (IOException e)
    {
      e.printStackTrace();
    }
  }

  public String getMimeType(Activity activity, String path)
  {
    String mimeType = FileUtils.getMimeType(activity, path);
    if (mimeType != null)
    {
      Log.d(TAG, "getMimeType: " + mimeType + " filePath:" + path);
    }
    else
    {
      // Lowercased, so "JPG" and "jpg" look up the same key.
      String extension = FileUtils.getFileExtension(path).toLowerCase(Locale.ENGLISH);
      if (extension == "")
        mimeType = null;
      else
      {
        // Covers a map dropped by clearMimeTypes or left empty by a failed load.
        if ((this.mimeTypeMap == null) || (this.mimeTypeMap.size() == 0))
        {
          Log.w(TAG, "getMimeType: Get mimetype error: mMimeTypeMap is null");
          loadMimeTypes();
        }
        // An extension absent from the map gives null.
        mimeType = this.mimeTypeMap.get(extension);
        Log.d(TAG, "getMimeType: " + mimeType + " filePath:" + path);
      }
    }
    return mimeType;
  }

  public void clearMimeTypes()
  {
    Log.d(TAG, "Clear mimetype map");
    if (this.mimeTypeMap != null)
      this.mimeTypeMap.clear();
    this.mimeTypeMap = null;
  }
}
