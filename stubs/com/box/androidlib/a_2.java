// Stand-in for the Box library (it isn't served here): the logout call of the account that the
// folder named by the system property box.root serves (see ServedFolder). The listener is called on
// the caller's thread.
package com.box.androidlib;

import java.io.IOException;

public class a_2 {
	private static final a_2 client = new a_2();

	public static a_2 a(String apiKey) {
		return client;
	}

	/** Logs the token out, so it is refused from now on, and reports "logout_ok". */
	public void a(String authToken, com.box.androidlib.c.d listener) {
		try {
			ServedFolder.root();
			if (authToken == null || authToken.length() == 0)
				throw new IOException("No Box auth token to log out");
		} catch (IOException e) {
			listener.a(e);
			return;
		}
		ServedFolder.logOut(authToken);
		listener.a("logout_ok");
	}
}
