/*
 * Logs the result of the Box logout started by BoxBrowser.setAccount: a failure's stack trace, or
 * the response text plus an extra line for "logout_ok".
 */
package com.torletro.filemanager.browse;

import android.util.Log;

import java.io.IOException;

class BoxLogoutListener implements com.box.androidlib.c.d {
	final BoxBrowser owner;
	
	BoxLogoutListener(BoxBrowser owner) {
		this.owner = owner;
	}

	@Override
	public void a(IOException e) {
		e.printStackTrace();
	}

	@Override
	public void a(String response) {
		Log.d(BoxBrowser.TAG,
				"setAccount: Box::logout::onComplete: status:" + response);
		if(response.equals("logout_ok"))
			Log.d(BoxBrowser.TAG, "Logged out");
	}

}
