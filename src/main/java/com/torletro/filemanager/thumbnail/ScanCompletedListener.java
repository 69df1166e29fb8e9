/*
 * Runs after the media scanner finishes with a file: it builds that file's thumbnail through
 * LocalThumbnailLoader from the stored path, type and size, then releases the loader's shared
 * lock.
 */
package com.torletro.filemanager.thumbnail;

import android.media.MediaScannerConnection;
import android.net.Uri;
import android.util.Log;

import com.torletro.filemanager.browse.FileCategory;

class ScanCompletedListener implements MediaScannerConnection.OnScanCompletedListener {
	final LocalThumbnailLoader loader;
	final String filePath;
	final FileCategory mediaType;
	final int width, height;

	ScanCompletedListener(LocalThumbnailLoader loader, String filePath, FileCategory mediaType, int width, int height) {
		this.loader = loader;
		this.filePath = filePath;
		this.mediaType = mediaType;
		this.width = width;
		this.height = height;
	}

	@Override
	public void onScanCompleted(String path, Uri uri) {
		Log.d(LocalThumbnailLoader.TAG, "MediaScanner scan completed: "+path+", uri: "+uri);
		// The finally block frees the lock even when thumbnail creation throws, so waiting threads
		// are not blocked.
		try {
			loader.createMediaThumbnail(filePath, mediaType, width, height);
		} finally {
			LocalThumbnailLoader.lock.release();
		}
	}
};
