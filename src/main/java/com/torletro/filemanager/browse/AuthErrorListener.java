/*
 * Called by BoxLoadCallback when a Box load fails with IllegalArgumentException.
 */
package com.torletro.filemanager.browse;

public interface AuthErrorListener {
	void onAuthError();
}
