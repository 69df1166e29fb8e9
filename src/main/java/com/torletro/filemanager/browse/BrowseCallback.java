/*
 * Listener for a background listing: item batches, then an error or completion.
 */
package com.torletro.filemanager.browse;

import java.util.ArrayList;

public interface BrowseCallback {	
	public void onError(Throwable error);
	public void onItemsLoaded(ArrayList<FileItem> items);
	public void onFinished();
}
