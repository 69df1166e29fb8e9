// Stand-in (Play services isn't served here): the "Play services unavailable" sign-in error with its
// status code, read by GooglePlayServicesAvailabilityIOException.getConnectionStatusCode.
package com.google.android.gms.auth;

import android.content.Intent;

public class GooglePlayServicesAvailabilityException extends UserRecoverableAuthException {
	private static final long serialVersionUID = 1L;
	private final int connectionStatusCode;

	public GooglePlayServicesAvailabilityException(int connectionStatusCode, String message, Intent intent) {
		super(message, intent);
		this.connectionStatusCode = connectionStatusCode;
	}

	public int getConnectionStatusCode() {
		return connectionStatusCode;
	}
}
