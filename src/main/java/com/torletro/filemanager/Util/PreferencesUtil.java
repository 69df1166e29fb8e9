/*
 * Static helpers that read and write string values in a named, app-private SharedPreferences file,
 * opening it by name on every call and committing each change synchronously.
 */
package com.torletro.filemanager.Util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.Map;

public class PreferencesUtil
{
  private static final String TAG = PreferencesUtil.class.getSimpleName();

  public static Map<String, ?> getAllPreferences(Activity activity, String name)
  {
    return activity.getSharedPreferences(name, Context.MODE_PRIVATE).getAll();
  }

  public static void removePreference(Activity activity, String name, String key)
  {
    Log.d(TAG, "removePreferences: " + key);
    SharedPreferences preferences = activity.getSharedPreferences(name, Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = preferences.edit();
    // Commits only when the key exists; a missing key is just logged.
    if (preferences.contains(key))
    {
      editor.remove(key);
      editor.commit();
    }
    else
    {
      Log.w(TAG, "Remove preferences error: record '" + key + "' NOT exist");
    }
  }

  public static void savePreference(Activity activity, String name, String key, String value)
  {
    Log.d(TAG, "savePreferences: " + key + ", value: " + value);
    SharedPreferences.Editor editor = activity.getSharedPreferences(name, Context.MODE_PRIVATE).edit();
    editor.putString(key, value);
    editor.commit();
  }

  /**
   * Returns null when the key is absent.
   */
  public static String getPreference(Activity activity, String name, String key)
  {
    return activity.getSharedPreferences(name, Context.MODE_PRIVATE).getString(key, null);
  }

  public static void renamePreferenceKey(Activity activity, String name, String oldKey, String newKey)
  {
    Log.d(TAG, "modifyPreferencesKey: '" + oldKey + "' to '" + newKey + "'");
    SharedPreferences preferences = activity.getSharedPreferences(name, Context.MODE_PRIVATE);
    // The new key gets the old value and the old key is removed in a single commit; any value
    // already under the new key is overwritten.
    if (preferences.contains(oldKey))
    {
      SharedPreferences.Editor editor = preferences.edit();
      editor.putString(newKey, getPreference(activity, name, oldKey));
      editor.remove(oldKey);
      editor.commit();
    }
    else
    {
      Log.w(TAG, "Rename preferences key error: record '" + oldKey + "' NOT exist");
    }
  }
}
