package com.torletro.filemanager.browse;

import java.util.ArrayList;

/**
 * Reports a load's start, its failure, and batches of items.
 */
public interface LoadCallback {
	void onStart();
	void onError(Throwable error);
	void onResult(ArrayList<FileItem> items);
}
