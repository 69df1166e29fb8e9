// Stand-in for the Box library (it isn't served here): the logout listener of
// com.box.androidlib.a_2, which serves the folder that the system property box.root names.
package com.box.androidlib.c;

import java.io.IOException;

public interface d {
	void a(IOException e);

	void a(String status);
}
