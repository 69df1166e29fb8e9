// Stand-in (Play services isn't served here): a sign-in error the user can mend; it carries the Intent
// that asks for access, which UserRecoverableAuthIOException.getIntent hands on.
package com.google.android.gms.auth;

import android.content.Intent;

public class UserRecoverableAuthException extends GoogleAuthException {
	private static final long serialVersionUID = 1L;
	private final Intent intent;

	public UserRecoverableAuthException(String message, Intent intent) {
		super(message);
		this.intent = intent;
	}

	public Intent getIntent() {
		return intent;
	}
}
