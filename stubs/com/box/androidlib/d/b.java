// Stand-in for the Box library (it isn't served here): the answer to a folder-tree request on the
// folder that the system property box.root names.
package com.box.androidlib.d;

public class b {
	private final com.box.androidlib.a.b folder;

	public b(com.box.androidlib.a.b folder) {
		this.folder = folder;
	}

	public com.box.androidlib.a.b a() {
		return folder;
	}
}
