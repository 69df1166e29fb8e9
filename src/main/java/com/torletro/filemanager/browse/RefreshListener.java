/*
 * Receives change notices; isLoading tells whether a load is still running.
 */
package com.torletro.filemanager.browse;

public interface RefreshListener {
	void onChanged(boolean isLoading);
}
