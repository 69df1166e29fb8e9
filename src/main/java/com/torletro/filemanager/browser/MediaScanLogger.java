package com.torletro.filemanager.browser;

import android.media.MediaScannerConnection;
import android.net.Uri;
import android.util.Log;

/**
 * Logs each path scanned by the media scanner together with its resulting URI, which is null
 * for a path the scanner could not scan.
 */

final class MediaScanLogger implements MediaScannerConnection.OnScanCompletedListener
{
    /**
     * Called once per scanned path; it only logs under FileBrowser's tag.
     */
    public void onScanCompleted(String path, Uri uri)
    {
        Log.i(FileBrowser.TAG,
                String.format("Scanned path %s -> URI = %s", path, uri));
    }
}
