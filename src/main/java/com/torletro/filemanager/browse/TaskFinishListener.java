/*
 * Callback interface with one no-argument method called when a task finishes.
 */
package com.torletro.filemanager.browse;

public interface TaskFinishListener {
	public void onFinished();
}
