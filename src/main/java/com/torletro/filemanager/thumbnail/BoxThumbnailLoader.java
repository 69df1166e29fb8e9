/*
 * Loads a Box file's thumbnail over the network. It takes the URL string from the item's Box file,
 * opens it with java.net.URL and decodes the returned stream into a Bitmap. An item that is not a
 * BoxFileItem, lacks a Box file or has an empty URL gives null, and URL or I/O failures are
 * printed and also give null.
 */
package com.torletro.filemanager.thumbnail;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.torletro.filemanager.browse.BoxFileItem;
import com.torletro.filemanager.browse.FileItem;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

public class BoxThumbnailLoader extends ThumbnailLoader {
	private static String TAG = BoxThumbnailLoader.class.getSimpleName();
	@Override
	public Bitmap loadThumbnail(FileItem fileItem) {
		Bitmap thumbnail = null;
		try{
			if (fileItem == null || !(fileItem instanceof BoxFileItem)) {
			    return null;
			}
			BoxFileItem boxFileItem = (BoxFileItem) fileItem;
			if ((boxFileItem == null) || (boxFileItem.getBoxFile() == null)) {
			    return null;
			}	
			String thumbnailURL = boxFileItem.getBoxFile().e();
			Log.d(TAG, "thumbnailURL " + thumbnailURL);
			if ((thumbnailURL == null) || (0 == thumbnailURL.length())) {
			    return null;
			}
		    URL url;
			try {
				url = new URL(thumbnailURL);
				InputStream in = (InputStream)url.getContent();
				try {
					thumbnail = BitmapFactory.decodeStream(in);
				} finally {
					// Closes the stream even when decoding throws.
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
