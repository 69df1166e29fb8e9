// Stand-in (Play services isn't served here): issues a bearer token per account and scope, so that
// GoogleAccountCredential puts an Authorization header on each Drive request; clearToken forgets a
// token, and the next getToken for that account issues a new one. A missing account name is an
// IllegalArgumentException, as when the chosen account is not on the device.
package com.google.android.gms.auth;

import android.content.Context;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public final class GoogleAuthUtil {
	private static final Map<String, String> tokens = new HashMap<String, String>();
	private static int issued;

	private GoogleAuthUtil() {
	}

	public static synchronized String getToken(Context context, String accountName, String scope)
			throws IOException, GoogleAuthException {
		if (accountName == null || accountName.length() == 0) {
			throw new IllegalArgumentException("No account name given");
		}
		String key = accountName + " " + scope;
		String token = tokens.get(key);
		if (token == null) {
			StringBuilder hex = new StringBuilder();
			for (byte b : accountName.getBytes("UTF-8")) hex.append(String.format("%02x", b));
			token = hex + "." + (++issued);
			tokens.put(key, token);
		}
		return token;
	}

	public static synchronized void clearToken(Context context, String token)
			throws IOException, GoogleAuthException {
		tokens.values().remove(token);
	}
}
