/*
 * Runs on the UI thread with the worker's result. If the view's tag still holds the same position
 * and is not yet done, it marks the tag done and shows the drawable, or the placeholder when
 * loading gave null.
 */
package com.torletro.filemanager.thumbnail;

import android.graphics.drawable.Drawable;

class ShowThumbnailTask implements Runnable {
	final LoadThumbnailTask task;
	final Drawable drawable;

	ShowThumbnailTask(LoadThumbnailTask task, Drawable drawable) {
		this.task = task;
		this.drawable = drawable;
	}
	
	@Override
	public void run() {
		ThumbnailTag tag = (ThumbnailTag) task.view.getTag();
		if (tag == null)
			return;
		if ((tag.getState() < ThumbnailTag.STATE_DONE) || (tag.getPosition() != task.position)) {
			if (tag.getPosition() == task.position) {
				tag.setState(ThumbnailTag.STATE_DONE);
				if (drawable != null) {
					task.owner.updateThumbnail(task.view, drawable);
				}
				else {
					task.owner.showPlaceholder(task.view, task.item, task.viewMode);
				}
			}
	    }
	}

}
