// Stand-in for the Box library's sign-in screen (the library isn't served here). It shows nothing:
// it signs in to the account served from the folder that the system property box.root names and
// returns result 1 with LOGIN (that folder's name) and AUTH_TOKEN (a fresh random token), or
// result 2 when the folder is unavailable. The API_KEY extra is not checked.
package com.box.androidlib.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.box.androidlib.ServedFolder;

import java.io.File;
import java.io.IOException;
import java.util.UUID;

public class BoxAuthentication extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent result = new Intent();
		try {
			File root = ServedFolder.root();
			String login = root.getName().length() > 0 ? root.getName() : System.getProperty("user.name");
			result.putExtra("LOGIN", login);
			result.putExtra("AUTH_TOKEN", UUID.randomUUID().toString());
			setResult(1, result);
		} catch (IOException e) {
			setResult(2, result);
		}
		finish();
	}
}
