package com.torletro.filemanager.browse;

import java.util.ArrayList;

/**
 * Reports batches of items, then a load's end or its failure.
 */
public interface LoadCallback {
	void onFinished();
	void onError(Throwable error);
	void onResult(ArrayList<FileItem> items);
}
