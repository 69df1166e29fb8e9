// Stand-in for the Box library (it isn't served here): the status of a download from the folder
// that the system property box.root names ("download_ok" or "download_cancelled").
package com.box.androidlib.d;

public class c {
	private final String status;

	public c(String status) {
		this.status = status;
	}

	public String b() {
		return status;
	}
}
