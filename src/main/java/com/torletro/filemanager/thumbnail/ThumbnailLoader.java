/*
 * Source-specific strategy that fetches a file item's raw thumbnail bitmap, or null.
 */
package com.torletro.filemanager.thumbnail;

import android.graphics.Bitmap;

import com.torletro.filemanager.browse.FileItem;

public abstract class ThumbnailLoader {

    public abstract Bitmap loadThumbnail(FileItem fileItem);

}
