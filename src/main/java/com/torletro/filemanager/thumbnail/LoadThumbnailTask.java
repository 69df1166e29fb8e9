/*
 * Runs one thumbnail load on the worker thread: it checks the view's tag, takes the drawable from
 * the cache or builds it through the manager, and posts the result to the UI thread as a
 * ShowThumbnailTask.
 */
package com.torletro.filemanager.thumbnail;

import android.graphics.drawable.Drawable;
import android.view.View;

import com.torletro.filemanager.browser.ViewMode;
import com.torletro.filemanager.browse.FileItem;

class LoadThumbnailTask implements Runnable {
	final ThumbnailManager owner;
	final View view;
	final int position;
	final String path;
	final FileItem item;
	final ViewMode viewMode;
	
	LoadThumbnailTask(ThumbnailManager owner, View view, int position, String path, FileItem item, ViewMode viewMode) {
		this.owner = owner;
		this.view = view;
		this.position = position;
		this.path = path;
		this.item = item;
		this.viewMode = viewMode;
	}
	
	@Override
	public void run() {
		ThumbnailTag tag = (ThumbnailTag) view.getTag();
		if (tag == null)
			return;
		// Goes ahead only if the tag is idle and still holds this position, so recycled views and
		// duplicate tasks are skipped.
		if ((tag.getState() < ThumbnailTag.STATE_DOING) || (tag.getPosition() != position)) {
			if (tag.getPosition() == position) {
				tag.setState(ThumbnailTag.STATE_DOING);
				Drawable drawable = owner.getCachedDrawable(path);
				if (drawable == null) {
					drawable = owner.loadThumbnailDrawable(position, item);
				}
				owner.activity.runOnUiThread(new ShowThumbnailTask(this, drawable));
			}
		}
	}

}
