/*
 * Callback that receives each thumbnail or placeholder drawable for a view.
 */
package com.torletro.filemanager.thumbnail;

import android.graphics.drawable.Drawable;
import android.view.View;

public interface OnThumbnailUpdateListener {
	public void onThumbnailUpdated(View view, Drawable thumbDrawable);
}
