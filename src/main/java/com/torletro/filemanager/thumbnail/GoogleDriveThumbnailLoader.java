/*
 * Fetches a Google Drive file's thumbnail: the item's Drive file supplies a thumbnail link, which
 * is opened with java.net.URL and decoded into a Bitmap. Input that is not a DriveFileItem, a
 * missing Drive file or an empty link yields null, and malformed URLs or I/O errors are printed
 * and likewise yield null.
 */
package com.torletro.filemanager.thumbnail;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.torletro.filemanager.browse.DriveFileItem;
import com.torletro.filemanager.browse.FileItem;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

public class GoogleDriveThumbnailLoader extends ThumbnailLoader {
	private static String TAG = GoogleDriveThumbnailLoader.class.getSimpleName();
	@Override
	public Bitmap loadThumbnail(FileItem fileItem) {
		Bitmap thumbnail = null;
		try {
			if (fileItem == null || !(fileItem instanceof DriveFileItem)) {
			    return null;
			}
			DriveFileItem driveFileItem = (DriveFileItem) fileItem;
			if ((driveFileItem == null) || (driveFileItem.getDriveFile() == null)) {
			    return null;
			}	
			String thumbnailURL = driveFileItem.getDriveFile().getThumbnailLink();
			Log.d(TAG, "thumbnailURL " + thumbnailURL);
			if ((thumbnailURL == null) || (0 == thumbnailURL.length())) {
			    return null;
			}
		    URL url;
			try {
				url = new URL(thumbnailURL);
				InputStream in = (InputStream)url.getContent();
				try {
					// BitmapFactory returns null for data it cannot decode, which the manager
					// treats as no thumbnail.
					thumbnail = BitmapFactory.decodeStream(in);
				} finally {
					in.close();
				}
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} catch (ClassCastException e) {
			e.printStackTrace();
		}
		return thumbnail;
	}

}
