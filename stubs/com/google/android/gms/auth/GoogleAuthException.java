// Stand-in (Play services isn't served here): the checked sign-in error that google-api-client-android
// catches around GoogleAuthUtil and wraps in GoogleAuthIOException.
package com.google.android.gms.auth;

public class GoogleAuthException extends Exception {
	private static final long serialVersionUID = 1L;

	public GoogleAuthException(String message) {
		super(message);
	}
}
